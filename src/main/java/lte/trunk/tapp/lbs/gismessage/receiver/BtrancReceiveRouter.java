/*
 * Receives location-report traffic over an XMPP connection and manages that connection's lifecycle
 * for the TApp data center. Connect, disconnect, credential-reset and authentication requests are
 * turned into messages for an internal Handler, which runs realConnect and realDisconnect and
 * keeps connectionId and the link state. These requests come from broadcasts, public methods and
 * the XMPP listener's own state changes. The listener built in the constructor dispatches each
 * incoming packet three ways. GISCFG configuration pushes are written to the data center and
 * acknowledged. Version replies set a cell-ID capability flag. Other messages are converted into
 * ELbsMsg objects for the callback. State changes record a connected flag, trigger reconnects and
 * start the version query, and a 20-second auth-timeout message ties authentication requests to
 * the link coming up.
 */
package lte.trunk.tapp.lbs.gismessage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.tapp.lbs.gismessage.MessageDataCenterAgent;
import lte.trunk.tapp.lbs.gismessage.packet.BtrancPacket;
import lte.trunk.tapp.lbs.gismessage.sender.BtrancMessageSender;
import lte.trunk.tapp.lbs.gismessage.sender.IMessageSender;
import lte.trunk.tapp.lbs.utils.StringUtils;
import lte.trunk.tapp.lbs.utils.XmppMessageUtils;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.xmpp.XmppListener;
import lte.trunk.tapp.sdk.xmpp.XmppManager;
import lte.trunk.tapp.sdk.xmpp.packet.EappMoc;
import lte.trunk.tapp.sdk.xmpp.packet.VersionPacket;
import lte.trunk.tapp.sdk.xmpp.packet.VersionPacketPro;
import lte.trunk.tapp.sdk.xmpp.packet.XmppError;
import lte.trunk.tapp.sdk.xmpp.packet.XmppIQ;
import lte.trunk.tapp.sdk.xmpp.packet.XmppMessage;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;
import lte.trunk.terminal.util.common.AESNew;

/**
 * Btrunc通道的收包模块
 *
 */
public class BtrancReceiveRouter extends ReceiveRouter
{
    // 运行日志TAG
    private final String TAG = "BtrancReceiveRouter";

    // 广播事件
    private static final String SMSMMS_RECEIVE_XMPP_ACTION = "lte.trunk.tapp.ui.sms.SMS_RECEIVE_XMPP_ACTION";

    // xmpp userid
    private static final String XMPP_USER_ID = "Lbs";

    // msg使用到的常量
    private static final String GIS_SWITCH = "GISRptSwt";

    /**
     * Name of the EappMoc entry that carries report configuration. Each of its items is read with
     * the ISDN and GIS* keys below. Every value except ISDN is parsed as an integer.
     */
    private static final String GIS_CFG = "GISCFG";

    private static final String GIS_DISTANCE = "GISRptDis";

    private static final String GIS_PERIOD = "GISRptPrd";

    private static final String GIS_EVENT = "GISEvt";

    private static final String GIS_ISDN = "ISDN";

    private static final String STATE_CODE = "StateCode";

    private static final String STATE_VALUE = "StateValue";

    private static final String STATE_MSG_CFG = "STMSGCFG";

    private static final String STATE_CODE_LOGIN_SUC = "000";

    /**
     * Created as a BtrancReceiveHandler before dca, so the data center agent can be given it.
     * Connect, disconnect, credential reset, auth and timeout work is queued on it. It also hosts
     * the delayed version re-query.
     */
    private final Handler handler;

    // 数据池
    private MessageDataCenterAgent dca;

    // XMPP_LINE
    private final XmppManager xmppManager;

    /**
     * Outgoing path: sendMsg passes every send to this shared sender, which is obtained with this
     * router.
     */
    private IMessageSender messageSender;

    /**
     * Set only when the constructor gets a non-null callback. The logout branches check it for
     * null before calling prepareForLoginOut.
     */
    private IMessageCallBack messageCallBack;

    /**
     * Maps the raw MsgType property of an incoming message to the code stored in ELbsMsg. Keys
     * that are absent pass through unchanged, so "2" becomes "07" while "07" stays "07".
     */
    static HashMap<String, String> typeTable = new HashMap<String, String>();

    static
    {
        typeTable.put("1", "0006");
        typeTable.put("2", "07");
        typeTable.put("3", "08");
        typeTable.put("4", "17");
        typeTable.put("5", "18");
        typeTable.put("0015", "0015");
        typeTable.put("100", "0106");
        typeTable.put("1", "0006");
        typeTable.put("103", "0019");
    }

    // 广播事件
    private static final String ACTION_GIS_LOGOUT = "lte.trunk.action.GIS_LOGOUT";

    /**
     * 敏捷接入 WHAT ：xmpp需要认证接入
     */
    private static final int WHAT_XMPP_NEED_AUTH_CONNECT = 1001;

    /**
     * Posted 20 s after each START_XMPP_AUTH request. It is cancelled when the link comes up or on
     * GIS logout. If neither happens first, the handler reports a result based on the state at
     * that moment.
     */
    private static final int WHAT_XMPP_AUTH_TIMEOUT = 1002;

    /**
     * 20 * 1000 = 20000 ms, the delay used for WHAT_XMPP_AUTH_TIMEOUT.
     */
    private static final long XMPP_AUTH_DELAY_TIME = 20 * 1000;

    /**
     * These four keys name both the START_XMPP_AUTH intent extras and the Bundle keys handed to
     * WHAT_XMPP_NEED_AUTH_CONNECT, so the two sides must stay in step.
     */
    private static final String AUTH_EXTRA_PWD = "password";

    private static final String AUTH_EXTRA_IV = "iv_result";

    private static final String AUTH_EXTRA_KEY = "encrypt_key";

    private static final String AUTH_EXTRA_SALT = "encrypt_salt";

    /**
     * Built in the constructor only when a callback is given. realConnect attaches it to each new
     * connection id.
     */
    private XmppListener lbsListener;

    public BtrancReceiveRouter(IMessageCallBack callBack)
    {
        // 初始化数据中心
        super();
        // Handler() without a Looper binds to the Looper of the thread running this constructor.
        // handleMessage and the delayed version re-query therefore run on that thread.
        handler = new BtrancReceiveHandler();

        dca = new MessageDataCenterAgent(handler);
        xmppManager = new XmppManager(RuntimeEnv.appContext);

        // The sender is obtained with this router, so outgoing messages can use the connection
        // this router maintains.
        messageSender = BtrancMessageSender.getInstance(this);

        // 注册广播事件
        BtrancRouterReceiver btrancRouterReceiver = new BtrancRouterReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");

        // 前台activity登录
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN");

        // 前台activity登出
        filter.addAction("lte.trunk.action.tapp.USER_LOGOUT");

        filter.addAction("lte.trunk.tapp.action.XMPP_AVAILABLE");

        // 敏捷接入认证
        filter.addAction("lte.trunk.tapp.action.START_XMPP_AUTH");

        // GIS登出
        filter.addAction(ACTION_GIS_LOGOUT);

        // Passing a broadcast permission means only senders holding
        // lte.trunk.permission.RECEIVE_TAPP_BROADCAST are delivered to this receiver.
        RuntimeEnv.appContext.registerReceiver(btrancRouterReceiver, filter,
            "lte.trunk.permission.RECEIVE_TAPP_BROADCAST", null);

        BtrancAccountReceiver accountReceiver = new BtrancAccountReceiver();
        IntentFilter filter1 = new IntentFilter();

        filter1.addAction("lte.trunk.action.BTRUNC_ACCOUNT_READY");
        filter1.addAction("lte.trunk.action.BTRUNC_ACCOUNT_CHANGE");

        // Account broadcasts go to a separate receiver guarded by a different permission. Only the
        // two actions in filter1 are registered for it.
        RuntimeEnv.appContext.registerReceiver(accountReceiver, filter1,
            "lte.trunk.permission.READ_USER_STATE",
            null);

        // 尝试初始化标记
        init();

        // When no callback is given, no listener is built and lbsListener stays null.
        if (callBack != null)
        {
            this.messageCallBack = callBack;

            // Final copy of the callback, captured by the anonymous listener so it can call
            // processPacket and processState.
            final IMessageCallBack processCallBack = messageCallBack;

            lbsListener = new XmppListener()
            {
                @Override
                public void onReceive(XmppPacket packet)
                {
                    MyLog.i(TAG, "receiveMessage: to=" + Utils.toSafeText(packet.getTo()) + ",from="
                            + Utils.toSafeText(packet.getFrom()) + ",id=" + packet.getPacketID()
                            + ",is moc " + (packet instanceof EappMoc) + ",is iq " + (packet instanceof XmppIQ)
                            + ",is xmppMessage " + (packet instanceof XmppMessage) + ",is VersionPacketPro "
                            + (packet instanceof VersionPacketPro) + ",is VersionPacket "
                            + (packet instanceof VersionPacket));

                    // Moc entries named GISCFG update the stored report configuration and are
                    // acknowledged. Entries with any other name are only logged.
                    if (packet instanceof EappMoc)
                    {
                        EappMoc myEappMoc = (EappMoc)packet;
                        List<EappMoc.Moc> myMocs = myEappMoc.getMocs();
                        for (EappMoc.Moc moc : myMocs)
                        {
                            if (GIS_CFG.equals(moc.getName()))
                            {
                                MyLog.i(TAG, "receive a message for " + moc.getName() + " with xmmp service");
                                for (Bundle item : moc.getItems())
                                {
                                    // Each numeric field goes through Integer.parseInt. A missing
                                    // or non-numeric value throws NumberFormatException out of
                                    // onReceive, so later items and the reply for this moc are not
                                    // processed.
                                    updateGisConfig(item.getString(GIS_ISDN), Integer.parseInt(item.getString(GIS_DISTANCE)),
                                        Integer.parseInt(item.getString(GIS_SWITCH)), Integer.parseInt(item.getString(GIS_EVENT)),
                                        Integer.parseInt(item.getString(GIS_PERIOD)));
                                }
                                // One RESULT reply per GISCFG moc, sent after all of its items
                                // have been written.
                                sendResponseMsg(myEappMoc);
                            }
                            else
                            {
                                MyLog.i(TAG, "......");
                            }
                        }
                    }
                    else if (packet instanceof VersionPacketPro)
                    {
                        VersionPacketPro version = (VersionPacketPro)packet;
                        processVersion(version);
                    }
                    else
                    {
                        // Anything else is converted. A null result means the packet was not an
                        // XmppMessage or its MsgType is not an LBS type; such packets never reach
                        // the callback.
                        ELbsMsg lbsMsg = getElbsMsgFromPacket(packet);
                        if (lbsMsg != null)
                        {
                            processCallBack.processPacket(lbsMsg);
                        }
                        else
                        {
                            MyLog.i(TAG, "getELbsMsgFromPacket  lbsMsg is null");
                        }
                    }

                }

                @Override
                public void onStateChange(int state)
                {
                    MyLog.i(TAG, "XMPP state change :" + state);
                    // Runs first for every state. The data center's connected flag is therefore
                    // true only while the last state seen was 1.
                    processBtruncConnectionChange(state);
                    // 1: XMPP_LINK_AVAILABLE
                    if (1 == state)
                    {
                        MyLog.i(TAG, "XMPP_LINK_AVAILABLE connectAsyncSucess");
                        // A pending auth timeout means a START_XMPP_AUTH request is waiting. It is
                        // cancelled and success is reported at once instead of after the 20 s
                        // wait.
                        if (handler.hasMessages(WHAT_XMPP_AUTH_TIMEOUT))
                        {
                            handler.removeMessages(WHAT_XMPP_AUTH_TIMEOUT);
                            notifyAuthResult(STATE_CODE_LOGIN_SUC);
                        }
                        // setState(1) must come before sendVersionMsg, which returns early while
                        // the state is 0. connectAsyncSucess reads the connection host before the
                        // version query uses it again.
                        setState(state);
                        connectAsyncSucess();

                        sendVersionMsg();

                    }

                    // 2: PING_THREETIMES_NORESPONSE, 如果达到最大心跳阈值需要重连
                    else if (2 == state)
                    {
                        if (null == handler)
                        {
                            return;
                        }
                        // 1007: 连接xmpp
                        Message msg = handler.obtainMessage(1007);
                        msg.arg1 = 1;
                        msg.sendToTarget();
                        MyLog.i(TAG, "PING_THREETIMES_NORESPONSE,need reconnect");
                    }
                    else if (0 == state)
                    {
                        // Unlike state 2, connectAsync queues 1007 with arg1 0. The reconnect
                        // therefore happens only if dca still reports a successful TApp login.
                        setState(state);
                        MyLog.i(TAG, "reconnect when xmpp connection down");
                        connectAsync();
                    }
                    // 3: XMPP_DISCONNECT_SUCCESS
                    else if (3 == state)
                    {
                        MyLog.i(TAG, "XMPP_DISCONNECT_SUCCESS");
                    }
                    // Reached for every state except state 2 with no handler, where the method
                    // returns early.
                    processCallBack.processState(state);
                }

                @Override
                public void onProcessError(int errorCode)
                {
                    MyLog.i(TAG, "on connect fail :" + errorCode);

                }
            };

        }

    }

    public XmppManager getXmppManager()
    {
        return xmppManager;
    }

    @Override
    public void setConnectionId(String xmppConnectionId)
    {
        super.setConnectionId(xmppConnectionId);
    }

    /**
     * Stores whether the peer supports cell IDs, based on the capability string of a version
     * reply.
     */
    private void processVersion(VersionPacketPro version)
    {
        if (version == null)
        {
            MyLog.e(TAG, "args err: version=null");
            return;
        }

        String name = version.getName();
        String capablility = version.getCapability();
        String eappVersion = version.getVersion();
        MyLog.i(TAG, "VERSION IQ, name=" + name + ",version=" + eappVersion);
        MyLog.i(TAG, "capablility : " + capablility);

        // The flag is rewritten on every version reply. It is true only when the capability string
        // is non-empty and contains SupportCellID: "X,SupportCellID" gives true, while null or ""
        // gives false.
        String uriEmgGisSupportCellID = DataManager.getUriFor("userdata", "KEY_EMG_GIS_SUPPORT_CELL_ID");

        if (!TextUtils.isEmpty(capablility) && capablility.contains("SupportCellID"))
        {
            DataManager.getDefaultManager().setBoolean(uriEmgGisSupportCellID, true);
        }
        else
        {
            DataManager.getDefaultManager().setBoolean(uriEmgGisSupportCellID, false);
        }

    }

    /**
     * Marks TApp as available in the data center only when the agent already reports a successful
     * login. Otherwise the flag is left as it is.
     */
    public void init()
    {
        MyLog.i(TAG, "BtrancReceiveRouter.init()");

        if (dca.isTappLoginSucc())
        {
            dca.updateIsTappAvailable(true);
            MyLog.i(TAG, "init(),  updateIsTappAvailable");
        }
    }

    /**
     * @param isdn      电话号码
     * @param gisswitch 服务号上报开关
     * @param event     服务号上报事件
     * @param period    服务号上报间隔
     * @param distance  服务号上报距离间隔
     */
    private void updateGisConfig(String isdn, int distance, int gisswitch, int event, int period)
    {
        // All five values are written as strings into the GIS/ part of mdcconfig with a single
        // setValuesByPart call.
        String uriGis = DataManager.getUriFor("mdcconfig", "GIS/");
        Bundle myBundle = new Bundle();

        myBundle.putString("GPSMSG_000", isdn);
        myBundle.putString("GPSMSG_004", Integer.toString(distance));
        // The switch is inverted when stored: 1 is written as "0", 0 as "1", and any other value
        // keeps the default 0.
        int wittenSwitch = 0;
        if (gisswitch == 1)
        {
            wittenSwitch = 0;
        }
        else if (gisswitch == 0)
        {
            wittenSwitch = 1;
        }
        myBundle.putString("GPSMSG_001", Integer.toString(wittenSwitch));
        myBundle.putString("GPSMSG_003", Integer.toString(event));
        myBundle.putString("GPSMSG_002", Integer.toString(period));

        MyLog.i(TAG, "distance is " + distance + ",gisswitch is " + gisswitch + ",event is " + event + ",period is"
                + period);
        // A failed write is only logged; the caller still sends the RESULT reply afterwards.
        if (!DataManager.getDefaultManager().setValuesByPart(uriGis, myBundle, true))
        {
            MyLog.e(TAG, "the value of Gis failed to write into DC!");
        }
    }

    /**
     * Acknowledges a configuration push with an empty RESULT iq addressed back to its sender. It
     * reuses the incoming packet ID so the peer can match the reply, and goes out on the current
     * connectionId.
     */
    private void sendResponseMsg(EappMoc myEappMoc)
    {

        EappMoc replyMoc = new EappMoc();

        replyMoc.setType(XmppIQ.Type.RESULT);
        replyMoc.setTo(myEappMoc.getFrom());
        replyMoc.setPacketID(myEappMoc.getPacketID());

        MyLog.i(TAG, "send response for gis config to MDC connectionId is " + connectionId);

        if (xmppManager.sendMessage(connectionId, replyMoc))
        {
            MyLog.i(TAG, "send the response msg to MDC successfully");
        }
        else
        {
            MyLog.w(TAG, "send the response msg to MDC failed");
        }
    }

    /**
     * Only queues message 1007 with arg1 0. The handler then requires a successful TApp login
     * before calling realConnect(false).
     */
    @Override
    public void connectAsync()
    {
        // msg.arg1 if 1 then from receiver, else from activity or service
        if (handler != null)
        {
            handler.sendEmptyMessage(1007);
        }

    }

    /**
     * Queues 1010 and returns true straight away. Whether realDisconnect later succeeds is not
     * reported to the caller.
     */
    @Override
    public boolean disconnect()
    {
        if (handler != null)
        {
            // 1010: 断开xmpp
            handler.sendEmptyMessage(1010);
        }
        return true;
    }

    /**
     * 不检查登录状态直接连接xmpp
     *
     */
    public void connectAsyncWithoutCheckLoginStatus()
    {
        // Used by the auth path, the state-2 reconnect and the 1009 credential reset. Unlike the
        // 1007 path with arg1 0, it does not check TApp login, and realConnect(true) marks the
        // connection as coming from auth.
        MyLog.i(TAG, "start connectxmpp without checkLoginStatus");
        dca.updateAllNeedInfo(true);
        realConnect(true);
    }

    /**
     * The outcome depends on the id returned by createConnection. An empty id aborts. The current
     * id is reused and connected again. A different id replaces the old connection, disconnecting
     * it first, then gets lbsListener attached and is connected.
     */
    private void realConnect(boolean isFromAuth)
    {
        String xmppHost = MessageDataCenterAgent.getXmppHost();
        int xmppPort = MessageDataCenterAgent.getXmppPort();
        String userName = MessageDataCenterAgent.getUsername();
        String password = dca.getPassword();

        // User name, password and host must all be non-empty. The port is not checked.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(xmppHost))
        {
            MyLog.e(TAG, "connectxmpp fail, null, userName=" + Utils.toSafeText(userName) + ",xmppHost="
                    + Utils.toSafeText(xmppHost));
            return;
        }

        MyLog.i(TAG, "btranc xmpp connect host:" + Utils.toSafeText(xmppHost) + ",port:" + xmppPort + ",userName:"
                + Utils.toSafeText(userName) + ",fromAuth:" + isFromAuth);
        String newConnectionId = xmppManager.createConnection(xmppHost, xmppPort, userName, password);

        if (TextUtils.isEmpty(newConnectionId))
        {
            MyLog.e(TAG, "connectxmpp, xmppManager.createConnection retrun null.");
            return;
        }
        else if (newConnectionId.equals(connectionId))
        {
            MyLog.i(TAG, "connectxmpp, newConnectionId = connectionId, id is " + newConnectionId);
            // In this branch connectFromAuth is set before connect, so it takes isFromAuth even
            // when connect returns false.
            connectFromAuth = isFromAuth;

            // The reused id returns here without reaching addListener, so no listener is attached
            // for it during this call.
            if (xmppManager.connect(newConnectionId, XMPP_USER_ID))
            {
                MyLog.i(TAG, "connectxmpp, xmppManager.connect(connectionId=" + newConnectionId + "), success");
                connectFromAuth = isFromAuth;
            }
            else
            {
                MyLog.e(TAG, "connectxmpp, xmppManager.connect(connectionId=" + newConnectionId + "), return false");
            }
            return;
        }
        else
        {
            MyLog.w(TAG, "connectxmpp, XmppConnection change,old=" + connectionId + ",new=" + newConnectionId);
            if (!TextUtils.isEmpty(connectionId))
            {
                MyLog.i(TAG, "connectxmpp,  disconnect old id:" + connectionId);
                // realDisconnect clears connectionId only on success. Either way it is overwritten
                // with the new id just below.
                realDisconnect();
            }
            connectionId = newConnectionId;
        }

        // The listener is attached before connect, so state changes raised during connecting reach
        // onStateChange.
        xmppManager.addListener(connectionId, lbsListener);

        // 建立xmpp连接
        if (xmppManager.connect(newConnectionId, XMPP_USER_ID))
        {
            MyLog.i(TAG, "connectxmpp, xmppManager.connect(connectionId=" + newConnectionId + "), success");
            // In this branch connectFromAuth is updated only when connect reports success.
            connectFromAuth = isFromAuth;
        }
        else
        {
            MyLog.e(TAG, "connectxmpp, xmppManager.connect(connectionId=" + newConnectionId + "), return false");
        }

    }

    @Override
    public void connectAsyncSucess()
    {
        // The host reported by the live connection is stored in the data center agent.
        // sendVersionMsg calls getFrom again to build the destination of its version iq.
        String xmppInternalHost = xmppManager.getFrom(connectionId);
        MessageDataCenterAgent.setXmppInternalHost(xmppInternalHost);

        MyLog.i(TAG, "connectAsyncSucess, xmppInternalHost=" + Utils.toSafeText(xmppInternalHost));
    }

    /**
     * The state is set to 0 before disconnecting, even if the disconnect then fails. connectionId
     * is cleared only on success, so a failed call keeps the old id for the next attempt.
     */
    private boolean realDisconnect()
    {
        if (TextUtils.isEmpty(connectionId))
        {
            MyLog.e(TAG, "disconnect(),fail,connectionId=" + connectionId);
            return false;
        }
        setState(0);
        boolean rslt = xmppManager.disconnect(connectionId, XMPP_USER_ID);
        if (rslt)
        {
            connectionId = null;
            MyLog.i(TAG, "sms-xmpp disconnect succ");
        }
        else
        {
            MyLog.e(TAG, "sms-xmpp disconnect fail");
        }
        return rslt;
    }

    @Override
    public void resetConnectUserinfo(String userName, String password)
    {
        MyLog.i(TAG, "resetConnectUserinfo(), userName=" + Utils.toSafeText(userName));

        // With a live connection id, the new credentials go to XmppManager for that id. Without
        // one, they are stored in the data center agent, where the next realConnect reads them.
        if (!TextUtils.isEmpty(connectionId))
        {
            MyLog.i(TAG, "xmpp resetUserInfo, connectionId isEmpty!");
            xmppManager.resetUserInfo(connectionId, userName, password);
        }
        else
        {
            MyLog.i(TAG, "connectionId=null");
            MessageDataCenterAgent.setUsername(userName);
            dca.setPassword(password);
        }
    }

    @Override
    public void resetConnectionId()
    {
        // Clearing the id means the next realConnect treats whatever id createConnection returns
        // as new and attaches the listener to it.
        connectionId = null;
    }

    @Override
    public int sendMsg(ELbsMsg eLbsMsg, Intent intent)
    {
        int result = messageSender.sendMessage(eLbsMsg, intent);
        return result;
    }

    /**
     * Only logs the code. Callers pass STATE_CODE_LOGIN_SUC, "101" when a START_XMPP_AUTH intent
     * lacks password or iv, and "105" when the timeout fires while the state is not 1.
     */
    private void notifyAuthResult(String resultcode)
    {
        MyLog.i(TAG, "sms notifyAuthResult ,resultcode = " + resultcode);
    }

    /**
     * 发送Action为ACTION_LBS_REPORT_LOGOUT的广播
     *
     * @param hasSent 发送状态, -1为未发送
     */

    private void sendLogoutBroadcast(int hasSent)
    {
        // Both callers pass -1. The broadcast reaches only receivers holding the
        // SEND_TAPP_BROADCAST permission.
        Intent logoutIntent = new Intent();
        logoutIntent.setAction("ACTION_LBS_REPORT_LOGOUT");
        logoutIntent.putExtra("HAS_SENT_LOGOUT", hasSent);
        // 0x01000000: FLAG_RECEIVER_INCLUDE_BACKGROUND
        logoutIntent.addFlags(0x01000000);
        RuntimeEnv.appContext.sendBroadcast(logoutIntent, "lte.trunk.permission.SEND_TAPP_BROADCAST");
    }

    /**
     * 将xmppPacket 转化成ELbsMsg
     */

    private ELbsMsg getElbsMsgFromPacket(XmppPacket packet)
    {
        // Returns null for a null packet, for a packet that is not an XmppMessage, or for a
        // MsgType that is not an LBS type. Error-type messages are handled before the MsgType
        // filter, so they are converted whatever MsgType they carry.
        MyLog.w(TAG, "onReceive packet");

        if (packet == null)
        {
            MyLog.e(TAG, "args err: message=null");
            return null;
        }

        MyLog.w(TAG, "Receive smackPacket:" + Utils.toSafeText(packet.getPacketID()));

        // 不是smackPacket返回
        if (!(packet instanceof XmppMessage))
        {
            return null;
        }

        XmppMessage msg = (XmppMessage)packet;


        MyLog.w(TAG, " receive  smackMsg[to=" + Utils.toSafeText(msg.getTo()) + ",from=" + Utils.toSafeText(msg.getFrom())
                + ",id=" + msg.getPacketID() + ",type=" + msg.getType() + ",msgType=" + msg.getProperty("MsgType")
                + ",msgPrivateInfo=" + msg.getProperty("PrivateInfo") + ",msgExtendInfo=" + msg.getProperty("ExtendInfo"));

        // A missing MsgType reads as the empty default and then goes through the
        // BtrancPacket.isLbsMsg filter.
        String msgType = XmppMessageUtils.getXmppMsgProperty(msg, "MsgType", "");


        // ERROR消息单独处理
        if (XmppMessage.Type.error == msg.getType())
        {
            return processErrorMessage(msg);
        }

        // filter by msgType
        if (!BtrancPacket.isLbsMsg(msgType))
        {
            MyLog.e(TAG, "Not is eLbsMsg. msgType=" + msgType);
            return null;
        }

        // 从smackMsg消息获取smsMsg信息
        ELbsMsg eLbsMsg = getSmsMsgFromAsmack(msg, 0);

        return eLbsMsg;
    }

    /**
     * 从smackPacket获取信息
     */
    private ELbsMsg getSmsMsgFromAsmack(XmppMessage msg, int direction)
    {
        // A new ELbsMsg is returned even for a null message, holding only its default values.
        ELbsMsg lbsMsg = new ELbsMsg();

        // 空
        if (msg == null)
        {
            MyLog.e(TAG, "arg err: smackMsg=null.");
            return lbsMsg;
        }

        // 200: 点对点消息, 300: 群组消息, 100: 系统消息, 400: 错误消息
        switch (msg.getType())
        {
            case chat:
                lbsMsg.setType(200);
                break;
            case groupchat:
                lbsMsg.setType(300);
                break;
            case normal:
                lbsMsg.setType(100);
                break;
            case error:
                lbsMsg.setType(400);
                break;
            default:
                // 缺省为系统消息
                lbsMsg.setType(100);
                break;
        }

        lbsMsg.setFrom(StringUtils.parseName(msg.getFrom()));
        lbsMsg.setTo(StringUtils.parseName(msg.getTo()));

        // For the error type, the error text is chosen (message, else condition) only for the log.
        // None of it is stored in lbsMsg.
        if (lbsMsg.getType() == 400)
        {
            XmppError er = msg.getError();

            String body;
            String errMsg = er.getMessage();
            if (errMsg != null)
            {
                body = errMsg;
            }
            else
            {
                body = er.getCondition();
            }

            MyLog.e(TAG, "smackMsg.getType()=error: " + Utils.toSafeText(body));
        }
        else
        {
            lbsMsg.setDirection(direction);
            // 以下获取btranc发过来的property字段信息
            String msgType = XmppMessageUtils.getXmppMsgProperty(msg, "MsgType", "");
            // The raw MsgType is translated through typeTable, for example "3" becomes "08". The
            // translated value is stored and picks the branch below.
            if (typeTable.containsKey(msgType))
            {
                msgType = typeTable.get(msgType);
            }

            lbsMsg.setMsgType(msgType);

            // Position reports: the three ';'-separated properties are parsed into GpsInfo and
            // then written back as msgText and GPS extend info. Downstream code therefore sees the
            // converted format instead of the raw fields.
            if ("07".equals(msgType) || "08".equals(msgType) || "0006".equals(msgType))
            {
                String msgText = XmppMessageUtils.getXmppMsgProperty(msg, "MsgText", "");
                String privateInfo = XmppMessageUtils.getXmppMsgProperty(msg, "PrivateInfo", "");
                String extendInfo = XmppMessageUtils.getXmppMsgProperty(msg, "ExtendInfo", "");

                GpsInfo gpsInfo = getBtrunc2GpsInfo(msgText, privateInfo, extendInfo);
                lbsMsg.setGpsInfo(gpsInfo);

                // 将gpsInfo复制到msgtext和Extendinfo中
                lbsMsg.setMsgText(gpsInfo.toGPSReportString());
                lbsMsg.setGpsExtendInfo(gpsInfo.toGPSExtendInfoString());
                lbsMsg.setMsgGroup(XmppMessageUtils.getXmppMsgProperty(msg, "MsgGroup", ""));
                lbsMsg.setOrientation(XmppMessageUtils.getXmppMsgProperty(msg, "direction", ""));

            }
            else if ("17".equals(msgType) || "18".equals(msgType))
            {
                // 将MsgUser设置为msgText
                lbsMsg.setMsgText(XmppMessageUtils.getXmppMsgProperty(msg, "MsgUser", ""));
            }
            else if ("0019".equals(msgType))
            {
                // Batch messages carry several reports in MsgText. BatchElbsMsgTextParser may
                // return a different ELbsMsg, which replaces lbsMsg, so the timestamp below is set
                // on the parsed result. An empty MsgText leaves only group and orientation set.
                lbsMsg.setMsgGroup(XmppMessageUtils.getXmppMsgProperty(msg, "MsgGroup", ""));
                lbsMsg.setOrientation(XmppMessageUtils.getXmppMsgProperty(msg, "direction", ""));

                String msgText = XmppMessageUtils.getXmppMsgProperty(msg, "MsgText", "");

                if (!TextUtils.isEmpty(msgText))
                {
                    lbsMsg = BatchElbsMsgTextParser.parseMsg(msgText, lbsMsg, true);
                }
            }
        }

        try
        {
            // A numeric packet ID becomes the timestamp. A non-numeric one such as "abc" falls
            // back to the current time, and the exception is logged.
            lbsMsg.setTimestamp(Long.parseLong(msg.getPacketID()));
        }
        catch (NumberFormatException e)
        {
            lbsMsg.setTimestamp(System.currentTimeMillis());
            MyLog.e(TAG, "NumberFormatException ", e);
        }

        // 设置当期时间
        lbsMsg.setCurentTime(System.currentTimeMillis());
        return lbsMsg;
    }

    /**
     * Translate result codes (index 0 of MsgText) and status codes (index 1). Both map 0 and 1 to
     * themselves. Status compacts 101–103 to 2–4; result maps 2 to itself and compacts 101–106 to
     * 3–8. Unlisted values such as 7 pass through unchanged.
     */
    static HashMap<Integer, Integer> statusTable = new HashMap<Integer, Integer>();

    static HashMap<Integer, Integer> resultTable = new HashMap<Integer, Integer>();

    static
    {
        statusTable.put(0, 0);
        statusTable.put(1, 1);
        statusTable.put(101, 2);
        statusTable.put(102, 3);
        statusTable.put(103, 4);

        resultTable.put(0, 0);
        resultTable.put(1, 1);
        resultTable.put(2, 2);
        resultTable.put(101, 3);
        resultTable.put(102, 4);
        resultTable.put(103, 5);
        resultTable.put(104, 6);
        resultTable.put(105, 7);
        resultTable.put(106, 8);
    }

    /**
     * 将btrunc的gps上报数据转化成现在的格式
     */

    private GpsInfo getBtrunc2GpsInfo(String msgText, String privateInfo, String extentInfo)
    {
        // Each input is split on ';' and its fields are read by position. MsgText gives
        // result;status;searchMode;x;y;height;time;cellId, PrivateInfo gives deviceType;starNum
        // and ExtendInfo gives direction;speed. Extra fields are logged and ignored; missing
        // fields leave the GpsInfo defaults.
        GpsInfo gpsInfo = new GpsInfo();

        if (!TextUtils.isEmpty(msgText))
        {
            // String.split drops trailing empty fields, so "1;2;;" yields two entries. An empty
            // field in the middle stays as "" and fails the integer parse at index 0 or 1.
            String[] subString = msgText.split(";");
            for (int i = 0; i < subString.length; i++)
            {
                String btruncStr = subString[i];
                switch (i)
                {
                    case 0:
                        try
                    {
                        // For example, "102;103;..." gives result 102 → 4 and status 103 → 4. A
                        // non-numeric field is logged and the id is left unset.
                        Integer resultInteger = Integer.valueOf(btruncStr);
                        int resultinWriten = 0;
                        resultinWriten = resultInteger;

                        if (resultTable.containsKey(resultInteger))
                        {
                            resultinWriten = resultTable.get(resultInteger);
                        }
                        MyLog.i(TAG, "result input is " + Utils.toSafeText(String.valueOf(btruncStr)) + ", result output is " + Utils.toSafeText(String.valueOf(resultinWriten)));
                        gpsInfo.setResult_id(resultinWriten);
                    }
                    catch (NumberFormatException e)
                    {
                        MyLog.e(TAG, "result parse int error , result is " + Utils.toSafeText(String.valueOf(btruncStr)));
                    }

                        break;
                    case 1:
                        try
                    {
                        Integer statusInteger = Integer.valueOf(btruncStr);
                        int statusWriten = 0;
                        statusWriten = statusInteger;

                        if (statusTable.containsKey(statusInteger))
                        {
                            statusWriten = statusTable.get(statusInteger);
                        }

                        MyLog.i(TAG, "status input is " + Utils.toSafeText(String.valueOf(btruncStr)) + ", status output is " + Utils.toSafeText(String.valueOf(statusWriten)));
                        gpsInfo.setStatue_id(statusWriten);
                    }
                    catch (NumberFormatException e)
                    {
                        MyLog.e(TAG, "status parse int error , status is " + Utils.toSafeText(String.valueOf(btruncStr)));

                    }
                        break;
                    case 2:
                        gpsInfo.setSearchMode(btruncStr);
                        break;
                    case 3:
                        gpsInfo.setGps_x(btruncStr);
                        break;
                    case 4:
                        gpsInfo.setGps_y(btruncStr);
                        break;
                    case 5:
                        gpsInfo.setGps_height(btruncStr);
                        break;
                    case 6:
                        gpsInfo.setGps_time(btruncStr);
                        break;
                    case 7:
                        gpsInfo.setCell_id(btruncStr);
                        break;

                    default:
                        MyLog.i(TAG, "illegal property ");
                        break;
                }
            }
        }

        if (!TextUtils.isEmpty(privateInfo))
        {
            String[] subString = privateInfo.split(";");
            for (int i = 0; i < subString.length; i++)
            {
                String btruncStr = subString[i];
                switch (i)
                {
                    case 0:
                        gpsInfo.setDevice_type(btruncStr);
                        break;
                    case 1:
                        try
                    {
                        // A non-numeric satellite count is logged and the count is left unset.
                        gpsInfo.setStar_num(Integer.parseInt(btruncStr));
                    }
                    catch (NumberFormatException e)
                    {
                        MyLog.i(TAG, "GPS-Star illegal" + Utils.toSafeText(btruncStr));
                    }
                        break;

                    default:
                        MyLog.i(TAG, "illegal property ");
                        break;
                }
            }
        }
        if (!TextUtils.isEmpty(extentInfo))
        {
            String[] subString = extentInfo.split(";");
            for (int i = 0; i < subString.length; i++)
            {
                String btruncStr = subString[i];
                switch (i)
                {
                    case 0:
                        gpsInfo.setDirection_l(btruncStr);
                        break;
                    case 1:
                        gpsInfo.setSpeed(btruncStr);
                        break;

                    default:
                        MyLog.i(TAG, "illegal property ");
                        break;
                }
            }
        }

        return gpsInfo;
    }

    /**
     * 处理ERROR类型消息
     */
    private ELbsMsg processErrorMessage(XmppMessage message)
    {
        // The body prefers the error's message text and falls back to its condition. The
        // ReturnCode property is cast to Integer and unboxed, and the packet ID is parsed as a
        // long. A missing ReturnCode or a non-numeric ID makes this method throw instead of
        // returning.
        XmppError er = message.getError();

        String body;
        String msg = er.getMessage();
        if (msg == null)
        {
            body = er.getCondition();
        }
        else
        {
            body = msg;
        }

        MyLog.e(TAG, "smackMsg.getType()=error: " + Utils.toSafeText(body) + ", msg:" + Utils.toSafeText(msg));

        int returnCode = (Integer)message.getProperty("ReturnCode");
        MyLog.i(TAG, "sent return code: " + returnCode);

        String errCondition = er.getCondition();
        MyLog.e(TAG, "errcode: " + errCondition);

        long packageId = Long.valueOf(message.getPacketID());

        ELbsMsg lbsMsg = new ELbsMsg();
        lbsMsg.setErrMsg(msg);
        lbsMsg.setErrBody(body);
        lbsMsg.setCondition(errCondition);
        lbsMsg.setReturnCode(returnCode);
        lbsMsg.setTimestamp(packageId);

        return lbsMsg;
    }

    /**
     * Queries the peer's version with a GET iq that advertises SupportCellID. When sendIQMessage
     * returns null, the query is posted again on the handler every 3000 ms. The chain ends when a
     * reply arrives or when the state turns 0 and the check below returns.
     */
    private void sendVersionMsg()
    {
        MyLog.i(TAG, "start querySdsVersion ");
        int xmppState = getState();
        // 0: xmpp链路断开
        if (xmppState == 0)
        {
            MyLog.e(TAG, "xmppState=" + xmppState);
            return;
        }

        String capablility = "SupportCellID"; // 支持cellID
        // For example, release 9, model X and SDK 28 give
        // "Android9,product:X,frameworkSDKVersion:28".
        String os = "Android" + Build.VERSION.RELEASE + ",product:" + Build.MODEL
                    + ",frameworkSDKVersion:" + Build.VERSION.SDK;

        // The destination comes from the connection's own host through getHostIp. When getFrom
        // returns null, the iq is sent with a null destination.
        String host = xmppManager.getFrom(connectionId);
        String to = null;
        if (host != null)
        {
            to = MessageDataCenterAgent.getHostIp(host);
        }

        VersionPacketPro version = new VersionPacketPro("UE", VersionUtil.getTAppShortVersion(), os, capablility);
        version.setType(XmppIQ.Type.GET);
        version.setTo(to);

        XmppPacket returnVersion = xmppManager.sendIQMessage(connectionId, version);
        if (returnVersion == null)
        {
            MyLog.e(TAG, "returnVersion=null, need requery eapp Version.");
            if (handler != null)
            {
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        sendVersionMsg();
                    }
                }, 3000);
            }
            else
            {
                MyLog.e(TAG, "need requery eapp Version, but handler=null");
            }
        }
    }

    private void processBtruncConnectionChange(int newState)
    {
        // 1: XMPP_LINK_AVAILABLE
        if (newState == 1)
        {
            saveStateToDC(true);
        }
        else
        {
            saveStateToDC(false);
        }
    }

    private void saveStateToDC(boolean connectSuc)
    {
        MyLog.i(TAG, "xmpp connected =" + connectSuc);
        // Only state 1 writes true; states 0, 2 and 3 all write false.
        String smsAuthStatusUri = DataManager.getUriFor("runtime", "GIS_AUTHEN_STATUS");
        DataManager.getDefaultManager().setBoolean(smsAuthStatusUri, connectSuc);
    }

    /***********************************************************************************************
     * 本类中的主线程消息处理类
     ***********************************************************************************************
     */

    private class BtrancReceiveHandler extends Handler
    {
        /**
         * Early returns skip the super.handleMessage call at the end: a missing password or iv in
         * 1001, no TApp login in 1007, and a null tun in 1009. All other paths reach it.
         */
        @Override
        public void handleMessage(Message msg)
        {
            MyLog.w(TAG, "BtrancReceiveHandler, msg.what=" + msg.what);
            String tun;
            Bundle bundle = msg.getData();
            switch (msg.what)
            {
                case WHAT_XMPP_NEED_AUTH_CONNECT:
                    MyLog.i(TAG, " connect from handler WHAT_XMPP_NEED_AUTH_CONNECT");
                    Bundle bundle2 = msg.getData();
                    String auth_pwd = bundle2.getString(AUTH_EXTRA_PWD);
                    String auth_iv = bundle2.getString(AUTH_EXTRA_IV);
                    String auth_key = bundle2.getString(AUTH_EXTRA_KEY);
                    String auth_salt = bundle2.getString(AUTH_EXTRA_SALT);

                    // Decryption happens only on TD terminals with a non-empty password and iv.
                    // Key and salt may be null and are passed as they are. The decrypted password
                    // is stored before connecting so that realConnect reads it.
                    if (DeviceInfo.isTDTerminal() && !TextUtils.isEmpty(auth_pwd) && !TextUtils.isEmpty(auth_iv))
                    {
                        String realpwd = AESNew.decryptRandom("platform-usermanager",
                            auth_pwd,
                            auth_iv, auth_key,
                            auth_salt, 1000);

                        dca.setPassword(realpwd);
                        connectAsyncWithoutCheckLoginStatus();
                    }
                    else
                    {
                        MyLog.i(TAG, "pwd or iv is null");
                        return;
                    }

                    break;
                case WHAT_XMPP_AUTH_TIMEOUT:
                    //xmpp已连接成功，发送认证成功通知
                    if (1 == getState())
                    {
                        notifyAuthResult(STATE_CODE_LOGIN_SUC);
                    }
                    else
                    {
                        String STATE_CODE_ERROR = "105";
                        notifyAuthResult(STATE_CODE_ERROR);
                    }
                    break;

                // 连接xmpp
                case 1007:
                    // 如果是Receiver发的,走connectAsyncWithoutCheckLoginStatus
                    if (msg.arg1 == 1)
                    {
                        // 不检查登录状态
                        connectAsyncWithoutCheckLoginStatus();
                        break;
                    }

                    // 从activity或者service发的
                    MyLog.i(TAG, "start connectxmpp");
                    // Messages without arg1 = 1, such as those from connectAsync or the state-0
                    // reconnect, connect only after a successful TApp login, and with isFromAuth
                    // false.
                    if (!dca.isTappLoginSucc())
                    {
                        MyLog.e(TAG, "tapp not login!");
                        return;
                    }

                    realConnect(false);

                    break;

                // 断开xmpp
                case 1010:
                    realDisconnect();
                    break;

                // 重新设置用户连接信息
                case 1009:
                    // tun and pwd are read from the message data. pwd may be null and is passed on
                    // unchanged.
                    tun = bundle.getString("tun");
                    String pwd = bundle.getString("pwd");
                    if (tun == null)
                    {
                        MyLog.e(TAG, "LbsServiceHandler.handleMessage,tun is null.");
                        return;
                    }
                    MyLog.i(TAG, "handler receive extra-data: tun=" + Utils.toSafeText(tun));
                    resetConnectUserinfo(tun, pwd);

                    // Only in Btrunc mode is the old link dropped and a new one made with the new
                    // credentials. Otherwise the credentials wait for the next connect.
                    if (SmeUtils.isWorkInBtrunc())
                    {
                        MyLog.i(TAG, "reconnect ");
                        realDisconnect();
                        connectAsyncWithoutCheckLoginStatus();
                    }
                    break;

                // 重置connectionid
                case 1014:
                    resetConnectionId();
                    break;

                default:
                    break;

            }
            // 调用父类handleMessage
            super.handleMessage(msg);
        }

    }

    /**
     * 广播接收者
     *
     */

    private class BtrancRouterReceiver extends BroadcastReceiver
    {
        /**
         * Dispatches by action. For login, mode 0 counts as available, while any other mode, or a
         * missing extra (default 1), counts as unavailable.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // intent,action,userlogin校验
            if (intent == null)
            {
                MyLog.e(TAG, "BtrancRouterReceiver.onReceive, intent is null");
                return;
            }

            String intentAction = intent.getAction();
            MyLog.i(TAG, "BtrancRouterReceiver, intent action is " + intent.getAction());
            if (intentAction == null)
            {
                MyLog.e(TAG, "BtrancRouterReceiver.onReceive(),  intentAction is null");
                return;
            }

            if ("lte.trunk.action.tapp.USER_LOGIN".equals(intentAction))
            {

                // APP连接按登录方式区分
                int loginMode = intent.getIntExtra("loginMode", 1);

                // Mode 0 also resets the auth process to 0 before marking TApp as available.
                if (loginMode == 0)
                {
                    dca.updateAuthProcess(0);

                    dca.updateIsTappAvailable(true);
                }
                else
                {
                    dca.updateIsTappAvailable(false);
                }
            }

            else if ("lte.trunk.action.tapp.USER_LOGOUT".equals(intentAction))
            {
                // 登出广播
                sendLogoutBroadcast(-1);

                // Runs after the logout broadcast and before TApp is marked unavailable in the
                // data center.
                if (messageCallBack != null)
                {
                    messageCallBack.prepareForLoginOut();
                }
                dca.updateIsTappAvailable(false);
            }

            else if ("lte.trunk.tapp.action.XMPP_AVAILABLE".equals(intentAction))
            {
                // xmpp长链路恢复了,更新标记
                dca.updateIsXmppAvailable();
            }

            // action authentication
            else if ("lte.trunk.tapp.action.START_XMPP_AUTH".equals(intentAction))
            {
                Bundle bundle = new Bundle();

                String pwdString = intent.getStringExtra(AUTH_EXTRA_PWD);
                String ivString = intent.getStringExtra(AUTH_EXTRA_IV);

                String keyString = intent.getStringExtra(AUTH_EXTRA_KEY);
                String saltString = intent.getStringExtra(AUTH_EXTRA_SALT);

                // Password and iv are required. Key and salt are forwarded even when absent. A
                // missing password or iv reports "101" and schedules neither the connect nor the
                // timeout.
                if (TextUtils.isEmpty(pwdString) || TextUtils.isEmpty(ivString))
                {
                    MyLog.i(TAG, "pwd or iv is null, notify to UI password error");

                    String STATE_CODE_ERROR = "101";

                    notifyAuthResult(STATE_CODE_ERROR);

                    return;
                }
                if (handler != null)
                {
                    // 启动handler处理
                    Message msg = handler.obtainMessage(WHAT_XMPP_NEED_AUTH_CONNECT);

                    bundle.putString(AUTH_EXTRA_PWD, pwdString);
                    bundle.putString(AUTH_EXTRA_IV, ivString);
                    bundle.putString(AUTH_EXTRA_KEY, keyString);
                    bundle.putString(AUTH_EXTRA_SALT, saltString);
                    msg.setData(bundle);

                    msg.sendToTarget();
                    // Removing before posting again keeps at most one pending timeout, so a
                    // repeated request restarts the 20 s window.
                    handler.removeMessages(WHAT_XMPP_AUTH_TIMEOUT);
                    handler.sendEmptyMessageDelayed(WHAT_XMPP_AUTH_TIMEOUT, XMPP_AUTH_DELAY_TIME);
                }
            }
            //向服务号上报后登出
            else if (ACTION_GIS_LOGOUT.equals(intentAction))
            {
                //取消延时的认证超时消息
                handler.removeMessages(WHAT_XMPP_AUTH_TIMEOUT);
                // Same teardown as USER_LOGOUT, done after the pending auth timeout has been
                // dropped.
                sendLogoutBroadcast(-1);

                if (messageCallBack != null)
                {
                    messageCallBack.prepareForLoginOut();
                }
                dca.updateIsTappAvailable(false);
            }
            else
            {
                MyLog.e(TAG, "unknown ReceiveBroadcast, intent=" + intent);
            }
        }
    }

    /**
     * 敏捷接入账号更新
     *
     */

    private class BtrancAccountReceiver extends BroadcastReceiver
    {

        /**
         * Only the two BTRUNC_ACCOUNT actions of filter1 are registered for this receiver. Each
         * sets TApp availability from loginMode: 0 means available, and the default 1 means
         * unavailable.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // intent,action,userlogin校验
            if (intent == null)
            {
                MyLog.e(TAG, "BtrancAccountReceiver.onReceive, intent is null");
                return;
            }

            String intentAction = intent.getAction();
            MyLog.i(TAG, "BtrancAccountReceiver, intent=" + intent);

            if (intentAction == null)
            {
                MyLog.e(TAG, "BtrancAccountReceiver.onReceive(),  intentAction is null");
                return;
            }

            // 敏捷接入账号准备好了
            if ("lte.trunk.action.BTRUNC_ACCOUNT_READY".equals(intentAction)
                || "lte.trunk.action.BTRUNC_ACCOUNT_CHANGE".equals(intentAction)
                || "lte.trunk.action.tapp.USER_LOGIN".equals(intentAction)
                || "lte.trunk.action.tapp.USER_LOGOUT".equals(intentAction))
            {
                int loginMode = intent.getIntExtra("loginMode", 1);
                if (loginMode == 0)
                {
                    dca.updateIsTappAvailable(true);
                }
                else
                {
                    dca.updateIsTappAvailable(false);
                }
            }

        }

    }

}
