/*
 * Keeps a registry of XMPP connections keyed by connection id and drives one shared heartbeat
 * alarm for all of them. A connection is reused when its host, port, local IP and network version
 * match. init must run first: it stores the Context and AlarmManager, configures Smack for the
 * whole process and registers the heartbeat receiver. Callers get an id from createConnection,
 * then call connect, addListener, sendMessage and the other methods with that id; disconnect
 * detaches a module and drops the connection once it reports unused. In automatic mode
 * schedulePing arms a repeating 15-minute alarm whose broadcast makes every authenticated
 * connection ping; in manual mode (mode 1) the alarm is off and triglePing sends pings on demand.
 */
package lte.trunk.tms.push.xmpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;
import lte.trunk.tms.push.sasl.SASLDigestMD5Mechanism;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.android.AndroidSmackInitializer;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.util.DNSUtil;
import org.jivesoftware.smack.util.dns.minidns.MiniDnsResolver;
import org.jivesoftware.smackx.caps.EntityCapsManager;

/**
 * <功能：xmpp控制类>
 * 集中规划生命周期 保活机制
 */
public class ConnectionManager {

    // xmpp heart ping triggled
    public static final String ACTION_PUSH_HEARTPING = "lte.trunk.tapp.action.ACTION_PUSH_HEARTPING";

    // start reconnect
    public final static String ACTION_PUSH_RECONNECT = "lte.trunk.tapp.action.ACTION_PUSH_RECONNECT";
    // xmpp connection state change
    public static final String ACTION_PUSH_STATE_CHANGE = "lte.trunk.tapp.action.ACTION_PUSH_TATE_CHANGE";

    public static final int PING_THREETIMES_NORESPONSE = 2;

    private static final String TAG = "XMPP4PUSH";

    /**
     * Heartbeat period in seconds. schedulePing multiplies it by 1000, giving 900 * 1000 = 900000
     * ms (15 minutes) for both the first delay and the repeat interval.
     */
    private static final int mXmppHeartCycle = 15 * 60;

    public static final int XMPP_LINK_AVAILABLE = 1;
    public static final int XMPP_LINK_UNAVAILABLE = 0;

    private Context mContext;

    private AlarmManager mAlarmManager;

    /**
     * True while the repeating heartbeat alarm is armed. It is read and written only under mLock,
     * so schedulePing, cancelPing and setHeartbeatMode never arm the alarm twice or cancel one
     * that is not set.
     */
    private Boolean mPingEnable = 
            false;
    /**
     * 1 means manual heartbeat: the alarm is disabled and pings come only from triglePing. Any
     * other value means automatic, alarm-driven pings.
     */
    private int mHeartMode = 0;
    
    /**
     * Live connections keyed by the id each TappXmppConnection reports. createConnection,
     * disconnect and cancelPing hold this map's monitor while they scan or change it.
     */
    private Map<String, TappXmppConnection> map = new HashMap<String, TappXmppConnection>();

    /**
     * Guards mContext, mAlarmManager and mPingEnable.
     */
    private Object mLock = new Object();

    /**
     * 初始化
     * 
     * @param context
     */
    public void init(Context context)
    {
        MyLog.i(TAG, "ConnectionManager init");

        synchronized (mLock)
        {
            mContext = context;
            mAlarmManager = (AlarmManager) mContext
                    .getSystemService(Context.ALARM_SERVICE);
        }

        AndroidSmackInitializer.initialize(context);
        // These Smack settings apply to the whole process. DNS goes through MiniDnsResolver and
        // the package's DIGEST-MD5 SASL mechanism is registered.
        DNSUtil.setDNSResolver(MiniDnsResolver.getInstance());
        SASLAuthentication.registerSASLMechanism(new SASLDigestMD5Mechanism());
        // Entity caps and roster classes are disabled, and the roster is not loaded at login.
        SmackConfiguration.addDisabledSmackClass(EntityCapsManager.class);
        SmackConfiguration.addDisabledSmackClass(Roster.class);
        Roster.setRosterLoadedAtLoginDefault(false);
        // Registers the EappToken and delay providers. PacketUtil ignores repeat calls, so a
        // second init does not register them again.
        PacketUtil.configProvider();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PUSH_HEARTPING);
        // With this permission argument, only senders holding the push-manager permission can
        // deliver the heartbeat action to mReceiver.
        mContext.registerReceiver(mReceiver, filter, "lte.trunk.permission.PUSH_MANAGER", null);
    }

    /**
     * Stops broadcasts from reaching mReceiver. It leaves any armed alarm and any open connections
     * as they are.
     */
    public void fini() {
        MyLog.i(TAG, "ConnectionManager fini");

        if (null != mReceiver) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Decides whether an existing connection can be reused. The version check and the local IP
     * check each rule a connection out only when both the old and new values are non-null and
     * differ; a null on either side skips that check, and for the version it is logged as a
     * warning. Host and port must then match exactly. Example: old IP set, new IP null, same host
     * and same port gives true; the same inputs with a different port give false.
     */
    private boolean isSameConnection(TappXmppConnection conn, String xmppHost,
            int xmppPort, String newLocalIP, String newEAppVer)
    {

        String oldLocalIP = conn.getLocalIP();
        String oldEAppVer = conn.getEAppVersion();

        if (null != newEAppVer && null != oldEAppVer){
            if (!newEAppVer.equals(oldEAppVer)){
                MyLog.i(TAG, "Not same connection, newEAppVer=" + newEAppVer + 
                        ",oldEAppVer=" + oldEAppVer);
                return false;
            }
        }else {
            MyLog.w(TAG, "Connection param waring: newEAppVer=" + newEAppVer + 
                    ",oldEAppVer=" + oldEAppVer);
        }

        if (null != newLocalIP && null != oldLocalIP) {
            if (!newLocalIP.equals(oldLocalIP)) {
                MyLog.i(TAG, "Not same connection, newLocalIP="
                        + SensitiveInfo.toSafeText(newLocalIP) + ",oldLocalIP="
                        + SensitiveInfo.toSafeText(oldLocalIP));

                return false;
            }
        }

        boolean sameHost = conn.getXmppHost().equals(xmppHost);
        boolean samePort = (conn.getXmppPort() == xmppPort);

        if (sameHost && samePort) {
            return true;
        } else {
            // not same connection, just return false
            return false;
        }
    }

    /**
     * 创建xmpp连接
     * 
     * @param xmppHost
     * @param xmppPort
     * @param userName
     * @param userPass
     * @return
     */
    public String createConnection(String xmppHost, int xmppPort,
            String userName, String userPass)
    {
        MyLog.i(TAG, "createConnection xmppHost:"
                + SensitiveInfo.toSafeText(xmppHost) + ",xmppPort:"
                + SensitiveInfo.toSafeText(xmppPort + ""));

        // Returns null rather than throwing when the host, user name or password is null or empty,
        // so callers must check the id before using it.
        if (TextUtils.isEmpty(xmppHost) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPass))
        {
            MyLog.e(TAG, "createConnection fail, xmppHost|userName|password is null");
            return null;
        }

        //get net version from DC
        String newEAppVer = DataStoreUtils.getNetVersionFromDC();
        MyLog.i(TAG, "getNetVersionFromDC: " + newEAppVer);

        //get active ip
        String newLocalIP = NetHelper.getActiveIp(mContext);

        // The search and the insert happen under one lock on map, so two callers with the same
        // target cannot both miss and each create a connection.
        synchronized (map) {
            //子模块主要获取connectionId
            Iterator<TappXmppConnection> items = map.values().iterator();

            boolean existed = false;
            TappXmppConnection conn = null;
            // The loop stops at the first match. When existed is true, conn holds that match;
            // otherwise the last entry examined is simply replaced below.
            while (items.hasNext()) {
                conn = items.next();
                if (isSameConnection(conn, xmppHost, xmppPort, newLocalIP, newEAppVer)) {
                    existed = true;
                    break;
                }
            }

            String connectionld = null;

            if (existed) {
                connectionld = conn.getConnectionId();
                MyLog.i(TAG, "createConnection,connection is already existed,connectld="
                                + connectionld);
                // A reused connection takes the newest credentials, which then apply to every
                // module sharing it.
                resetUserInfo(connectionld, userName, userPass);
            } else {
                MyLog.i(TAG, "creat new connection for:"
                        + SensitiveInfo.toSafeText(xmppHost) + ":"
                        + SensitiveInfo.toSafeText(xmppPort + ""));
                // The new connection gets this manager as a back-reference and is stored under the
                // id it generated.
                conn = new TappXmppConnection(mContext, this, xmppHost, xmppPort,
                        userName, userPass);
                connectionld = conn.getConnectionId();

                map.put(connectionld, conn);
                MyLog.i(TAG, "create connection connectionld:" + connectionld);
            }

            return connectionld;
        }
    }

    /**
     * 连接xmpp服务器
     * 
     * @param connectionId
     * @param moduleName
     * @return
     */
    public boolean connect(String connectionId, String moduleName) {
        MyLog.i(TAG, "connect connectionld:" + connectionId + ",useld="
                + SensitiveInfo.toSafeText(moduleName));

        // True means only that the id was found. It says nothing about link state; isLinkAvaliable
        // reads that from isAuthenticated.
        TappXmppConnection xmppConnection = map.get(connectionId);
        if (null != xmppConnection) {
            MyLog.i(TAG, "find it to connect...");
            xmppConnection.connectAsync();
            MyLog.i(TAG, "connect complete");
            // Each attached module counts as a user. disconnect detaches modules one at a time and
            // drops the connection only once it reports unused.
            xmppConnection.attachUser(moduleName);
        } else {
            MyLog.w(TAG, "find nothing to connect,need to create it first!");
            return false;
        }
        return true;
    }

    /**
     * 断开指定模块xmpp服务
     * 
     * @param connectionId
     * @param moduleName
     * @return
     */
    public boolean disconnect(String connectionId, String moduleName) {
        MyLog.i(TAG, "disconnect connectionld:" + connectionId
                + ",moduleName=" + moduleName);

        // The lock is held across detach, check and removal, so createConnection cannot hand out
        // this connection while it is being dropped.
        synchronized (map) {
            TappXmppConnection xmppConnection = map.get(connectionId);
            if (null != xmppConnection) {
                MyLog.i(TAG, "find it to disconnect...");
                xmppConnection.detachUser(moduleName);
                MyLog.i(TAG, "detach success for module:" + moduleName);
                if (xmppConnection.isUnused()) {
                    // last one to disconnect,just disconnect from server and
                    // delete it from list
                    MyLog.i(TAG, "the xmpp connection[" + connectionId
                            + "] is unused,now to disconnect");
                    xmppConnection.disconnectAsync();
                    // After removal the id is dead: the lookups here return false or null for it,
                    // and createConnection builds a fresh connection.
                    map.remove(connectionId);
                    MyLog.i(TAG, "disconnect complete");
                } else {
                    // not the last instance,shouldn't disconnect really,keep
                    // connection
                    MyLog.d(TAG,"disconnect complete,xmppConnection is still in use.");
                }
            } else {
                MyLog.w(TAG, "find nothing to disconnect");
                // False means the id was unknown, for example because an earlier disconnect of its
                // last module already removed it.
                return false;
            }
        }

        return true;
    }

    /**
     * 增加消息、状态监听接口
     * 
     * @param connectionId
     * @param xmppListener
     * @return
     */
    public boolean addListener(String connectionId, XmppListener xmppListener) {

        // Listeners are stored on the connection, not on the manager. An unknown id returns false
        // and registers nothing.
        TappXmppConnection xmppConnection = map.get(connectionId);
        if (null != xmppConnection) {
            MyLog.i(TAG, "connectionld:" + connectionId + ",add Listener...");
            
            xmppConnection.addListener(xmppListener);
        } else {
            MyLog.w(TAG, "connectionld:" + connectionId
                    + ",not connect to add Listener");
            return false;
        }
        return true;
    }

    /**
     * 删除消息、状态监听接口
     * 
     * @param connectionId
     * @param xmppListener
     * @return
     */
    public boolean removeListener(String connectionId, XmppListener xmppListener) {
        // Mirror of addListener: returns false only when the id is unknown.
        TappXmppConnection xmppConnection = map.get(connectionId);
        if (null != xmppConnection) {
            MyLog.i(TAG, "connectionld:" + connectionId + "remove Listener...");
            xmppConnection.removeListener(xmppListener);

        } else {
            MyLog.w(TAG, "connectionld:" + connectionId
                    + "not connect to remove Listener");
            return false;
        }
        return true;
    }

    /**
     * xmpp发送消息
     * 
     * @param connectionId
     * @param xmppPacket
     * @return
     */
    public boolean sendMessage(String connectionId, XmppPacket xmppPacket) {
        // True means the packet was handed to a known connection, not that it was delivered.
        TappXmppConnection xmppConnection = map.get(connectionId);
        if (null != xmppConnection) {
            MyLog.i(TAG, "connectionld:" + connectionId + "send Message...");
            xmppConnection.sendMessage(xmppPacket);

        } else {
            MyLog.w(TAG, "connectionld:" + connectionId + "not connect to send Message");
            return false;
        }
        return true;
    }

    
    /**
     * 发送IQ消息
     * 
     * @param connectionId
     * @param xmppPacket
     * @return
     */
    public XmppPacket sendIQMessage(String connectionId, XmppPacket xmppPacket) {
        // Passes back the reply from sendIQMessageSync. An unknown id gives null.
        TappXmppConnection xmppConnection = map.get(connectionId);
        if (null != xmppConnection) {
            MyLog.i(TAG, "connectionld:" + connectionId + "send Message...");
            return xmppConnection.sendIQMessageSync(xmppPacket);
            
        } else {
            MyLog.w(TAG, "connectionld:" + connectionId + "not connect to send Message");
        }
        
        return null;
    }

    /**
     * 修改用户名密码
     * 
     * @param connectionId
     * @param userName
     * @param userPwd
     */
    public void resetUserInfo(String connectionId, String userName,
            String userPwd)
    {
        // Only the logging is wrapped, so a failure while masking the user name is logged and the
        // credential update still runs.
        try
        {
            MyLog.i(TAG, "connect connectionld:" + connectionId + ",userName="
                    + SensitiveInfo.toSafeText(userName));
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "Exception:",e);
        }
        TappXmppConnection xmppConnection = map.get(connectionId);
        if (null != xmppConnection)
        {
            MyLog.i(TAG, "find it to connect...");
            // Also reached from createConnection, which holds the map lock when it reuses a
            // matching connection.
            xmppConnection.resetUserInfo(userName, userPwd);
        }
        else
        {
            MyLog.w(TAG, "find nothing to connect,need to create it first!");
            return;
        }

    }

    /**
     * 通道有效性检查
     * 
     * @param connectionId
     * @return
     */
    public boolean isLinkAvaliable(String connectionId) {
        // Available means the id is known and its connection reports isAuthenticated. An unknown
        // id gives false.
        TappXmppConnection xmppConnection = map.get(connectionId);
        if (null != xmppConnection) {
            MyLog.i(TAG, "connectionld:" + connectionId + "send Message...");
            return xmppConnection.isAuthenticated();
        } else {
            MyLog.w(TAG, "connectionld:" + connectionId + "not connect to send Message");
            return false;
        }
    }

    /**
     * 建立xmpp心跳机制
     *
     * @param conId
     */
    public void schedulePing(String conId){
        // 1: manual heartbeat mode
        if (1 == mHeartMode) {
            // Manual mode never arms the alarm; pings come only from triglePing.
            MyLog.i(TAG, "schedulePing ignore for [XMPP:" + conId + "] because mode is manual!");
            return;
        }

        MyLog.i(TAG, "schedulePing for [XMPP:" + conId + "]");

        synchronized (mLock) {
            // One alarm serves every connection, so later callers return here. conId appears only
            // in logs.
            if (mPingEnable) {
                MyLog.i(TAG, "Ping timer is already scheduled");
                return;
            }

            Intent pingintent = new Intent(ACTION_PUSH_HEARTPING);
            // Request code 0 with the same action gives a matching PendingIntent. That is what
            // lets cancelPing and setHeartbeatMode cancel this alarm by rebuilding the same
            // intent.
            PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, pingintent, 0);
            // ELAPSED_REALTIME_WAKEUP wakes the device. The alarm first fires 900000 ms from now
            // and then repeats every 900000 ms.
            mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + mXmppHeartCycle * 1000, mXmppHeartCycle * 1000, pIntent);

            mPingEnable = true;

            MyLog.i(TAG, "Ping timer scheduled!");

        }
    }

    /**
     * 取消xmpp心跳机制
     *
     */
    public void cancelPing(String conId){
        MyLog.i(TAG, "cancelPing for [XMPP:" + conId + "]");
        // The lock order here is map, then mLock; any code that takes both should keep this order.
        synchronized (map) {
            synchronized (mLock) {
                if (!mPingEnable) {
                    MyLog.i(TAG, "Ping timer is already canceled");
                    return;
                }

                Iterator<TappXmppConnection> items = map.values().iterator();

                TappXmppConnection conn;
                while (items.hasNext()) {
                    conn = items.next();
                    // The alarm stays armed while any connection is still authenticated, because
                    // it drives pings for all of them.
                    if (conn.isAuthenticated()) {
                        MyLog.i(TAG, "cancel ping ignore,[XMPP:" + conn.getConnectionId() + "] is still alive!");
                        return;
                    }
                }

            }
        }

        // Both locks were released after the scan, so mPingEnable is checked again in case another
        // call cancelled the alarm in between.
        synchronized (mLock) {
            if (mPingEnable) {
                Intent pingintent = new Intent(ACTION_PUSH_HEARTPING);
                PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, pingintent, 0);
                mAlarmManager.cancel(pIntent);

                mPingEnable = false;
                MyLog.i(TAG, "Ping timer canceled !");
            }else{
                MyLog.i(TAG, "Ping timer is already canceled");
            }
        }
    }

    /**
     * 设置更新心跳模式
     * 1：手动心跳机制
     * 其他：自动心跳机制
     *
     * @param mode
     */
    public void setHeartbeatMode(int mode){
        MyLog.i(TAG, "setHeartbeatMode :[" + mHeartMode + "]>>>[" + mode + "](1:manualMode)");

        // Leaving manual mode does not arm the alarm; it starts again only on the next
        // schedulePing call.
        mHeartMode = mode;

        //change mode to manual, disable the ping
        if (1 == mHeartMode) {
            synchronized (mLock) {
                // Same cancel as in cancelPing but without the authenticated-connection check,
                // since manual mode stops all automatic pings.
                if (mPingEnable) {
                    Intent pingintent = new Intent(ACTION_PUSH_HEARTPING);
                    PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, pingintent, 0);
                    mAlarmManager.cancel(pIntent);

                    mPingEnable = false;
                    MyLog.i(TAG, "Ping timer canceled for manual mode!");
                }
            }
        }
    }

    /**
     * 手动触发心跳
     */
    public void triglePing(){
        // Does nothing outside manual mode, where the alarm already sends the pings.
        if (1 != mHeartMode){
            MyLog.w(TAG, "triglePing failed, mode isn't manual mode!");
            return;
        }else {
			MyLog.i(TAG, "triglePing for manual mode!");
            TappXmppConnection conn;

            Collection<TappXmppConnection> c = map.values();
            Iterator<TappXmppConnection> items = c.iterator();

            while (items.hasNext()) {
                conn = items.next();
                // Only authenticated connections are pinged; the others are skipped without a log
                // line.
                if (conn.isAuthenticated()) conn.sendPingAsyn();
            }

        }
    }


    //xmpp心跳唤醒
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Fired by the repeating alarm. It pings every authenticated connection like triglePing
        // does, but without the mode check.
        @Override
        public void onReceive(Context context, Intent intent) {

            // 强制xmpp发送ping包
            if (ACTION_PUSH_HEARTPING.equals(intent.getAction())) {
                MyLog.i(TAG, "XMPP heart ping triggled!");
                //this action is from alarmManager
                TappXmppConnection conn;

                Collection<TappXmppConnection> c = map.values();
                Iterator<TappXmppConnection> items = c.iterator();

                while (items.hasNext()) {
                    conn = items.next();
                    if (conn.isAuthenticated()) conn.sendPingAsyn();
                }
            }
        }
    };

}
