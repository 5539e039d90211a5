/*
 * Keeps an XMPP connection open for location-service messages and turns incoming packets into
 * ELbsMsg objects for a callback. The constructor builds a Handler, a data center agent that holds
 * that handler, the XmppManager, the message sender and a permission-guarded broadcast receiver.
 * It also builds a listener that converts packets and forwards link states. connectAsync,
 * disconnect and credential or id resets arrive as codes 1007, 1010, 1009 and 1014 posted to the
 * Handler, so realConnectAsync and realDisconnect run on the Handler's thread. That code shares
 * the inherited connectionId and state with the listener and with sendVersionMsg, which needs a
 * non-zero state.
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

import java.util.List;

import lte.trunk.tapp.lbs.gismessage.MessageDataCenterAgent;
import lte.trunk.tapp.lbs.gismessage.sender.IMessageSender;
import lte.trunk.tapp.lbs.gismessage.sender.WittenMessageSender;
import lte.trunk.tapp.lbs.utils.XmppMessageUtils;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sm.SMManager;
import lte.trunk.tapp.sdk.xmpp.XmppListener;
import lte.trunk.tapp.sdk.xmpp.XmppManager;
import lte.trunk.tapp.sdk.xmpp.packet.EappMoc;
import lte.trunk.tapp.sdk.xmpp.packet.VersionPacketPro;
import lte.trunk.tapp.sdk.xmpp.packet.XmppError;
import lte.trunk.tapp.sdk.xmpp.packet.XmppIQ;
import lte.trunk.tapp.sdk.xmpp.packet.XmppMessage;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;

public class WittenReceiveRouter extends ReceiveRouter
{
    private final String TAG = "WittenReceiveRouter";

    /**
     * User id label passed to both xmppManager.connect and xmppManager.disconnect, so the two
     * calls always use the same value.
     */
    private static final String XMPP_USER_ID = "Lbs";

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that runs the constructor; it queues connect, disconnect and reset requests and the delayed
     * version retries.
     */
    private final Handler handler;

    /**
     * Supplies login status, host, port, user name and password for realConnectAsync, and receives
     * updates from the broadcast receiver and resetConnectUserinfo.
     */
    private MessageDataCenterAgent dca;

    private final XmppManager xmppManager;

    /**
     * Added to the XmppManager each time realConnectAsync gets a new connection id; an unchanged
     * id reuses the earlier registration.
     */
    private XmppListener lbsListener;

    /**
     * Stays null unless the constructor receives a non-null callback; the logout branch of the
     * receiver reads this field on every broadcast.
     */
    private IMessageCallBack messageCallBack;

    private IMessageSender messageSender;

    /**
     * constructure
     * 
     */
    public WittenReceiveRouter(IMessageCallBack callBack)
    {
        super();
        MyLog.i(TAG, "init WittenReceiveRouter " + callBack);
        handler = new WittenReceiveHandler();
        // The Handler must exist before this line because the agent is built with it, and init()
        // must follow because it queries the agent.
        dca = new MessageDataCenterAgent(handler);
        init();

        xmppManager = new XmppManager(RuntimeEnv.appContext);
        // The sender singleton is given this router.
        messageSender = WittenMessageSender.getInstance(this);

        WittenRouterReceiver wittenRouterReceiver = new WittenRouterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN");
        filter.addAction("lte.trunk.action.tapp.USER_LOGOUT");
        filter.addAction("lte.trunk.tapp.action.XMPP_AVAILABLE");

        // Only broadcasters holding the permission reach the receiver, and the null scheduler
        // makes onReceive run on the main thread.
        RuntimeEnv.appContext.registerReceiver(wittenRouterReceiver, filter,
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST",
                null);

        if (callBack != null)
        {
            MyLog.i(TAG, "set callback = " + callBack);
            messageCallBack = callBack;
        }

        // A final copy of the callback as it stood at construction, which the anonymous listener
        // below captures; later changes to messageCallBack do not reach it.
        final IMessageCallBack processCallBack = messageCallBack;

        lbsListener = new XmppListener()
        {
            @Override
            public void onReceive(XmppPacket xmppPacket)
            {
                ELbsMsg lbsMsg = getElbsMsgFromPacket(xmppPacket);
                // When the packet yields no ELbsMsg or no callback was supplied, the packet is
                // dropped after a log line.
                if (lbsMsg != null && processCallBack != null)
                {
                    processCallBack.processPacket(lbsMsg);
                }
                else
                {
                    MyLog.i(TAG, "getELbsMsgFromPacket  lbsMsg is null");
                }
            }

            @Override
            public void onStateChange(int xmppState)
            {

                // State 1 is stored first, then the internal host is recorded, then the version
                // query is sent; the order matters because sendVersionMsg returns at once while
                // getState() is 0.
                if (1 == xmppState)
                {
                    setState(xmppState);
                    MyLog.i(TAG, "XMPP_LINK_AVAILABLE connectAsyncSucess");
                    connectAsyncSucess();
                    sendVersionMsg();
                }
                else if (2 == xmppState)
                {

                    // State 2 is only logged and the stored state is left unchanged.
                    MyLog.d(TAG, "PING_THREETIMES_NORESPONSE");

                }
                else if (0 == xmppState)
                {
                    // Storing 0 makes sendVersionMsg and its pending retries stop.
                    setState(xmppState);
                }
                else if (3 == xmppState)
                {
                    MyLog.i(TAG, "XMPP_DISCONNECT_SUCCESS");
                }

                // Every state value, including ones not matched above, is passed on to the
                // callback.
                if (processCallBack != null)
                {
                    processCallBack.processState(xmppState);
                }

            }
        };
    }

    public XmppManager getXmppManager()
    {
        return xmppManager;
    }

    @Override
    public void connectAsync()
    {
        if (null != handler)
        {
            // Returns at once; the connection is made later in realConnectAsync when the Handler
            // processes code 1007.
            handler.sendEmptyMessage(1007);
        }
    }

    @Override
    public boolean disconnect()
    {
        if (null != handler)
        {
            // Always reports true, whatever realDisconnect later returns on the Handler thread.
            handler.sendEmptyMessage(1010);
        }
        return true;
    }

    // 建立连接
    public void realConnectAsync()
    {
        // Three checks can end the attempt early: the user is not logged in, user name, password
        // or host is empty, or the manager returns an empty connection id.
        MyLog.i(TAG, "start connectxmpp");

        if (!dca.isTappLoginSucc())
        {
            MyLog.e(TAG, "tapp not login!");
            return;
        }

        String xmppHost = MessageDataCenterAgent.getXmppHost();
        int xmppPort = MessageDataCenterAgent.getXmppPort();

        String userName = MessageDataCenterAgent.getUsername();
        String password = dca.getPassword();

        // The password is required here even when the token branch below will use the token
        // instead.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(xmppHost))
        {
            MyLog.e(TAG, "connectxmpp fail, null, userName=" + Utils.toSafeText(userName) + ",xmppHost="
                    + Utils.toSafeText(xmppHost));
            return;
        }

        String newConnectionId = null;

        // In token mode the AAS token replaces the password, and the five-argument
        // createConnection overload is used with true.
        if (isUserToken())
        {
            String token = SMManager.getDefaultManager().getUserAASToken();
            MyLog.i(TAG, "connect with token");
            newConnectionId = xmppManager.createConnection(xmppHost, xmppPort, userName, token, true);
        }
        else
        {
            newConnectionId = xmppManager.createConnection(xmppHost, xmppPort, userName, password);
        }

        if (TextUtils.isEmpty(newConnectionId))
        {
            MyLog.e(TAG, "connectxmpp, xmppManager.createConnection retrun null.");
            return;
        }

        // 如果xmpp连接ID没发生改变，就直接进行连接
        if (newConnectionId.equals(connectionId))
        {
            // An unchanged id means the listener is already registered, so only connect is
            // retried.
            MyLog.i(TAG, "connectxmpp, newConnectionId = connectionId, id is " + newConnectionId);
            if (xmppManager.connect(newConnectionId, XMPP_USER_ID))
            {
                MyLog.i(TAG, "connectxmpp, xmppManager.connect(connectionId=" + newConnectionId + "), success");
            }
            else
            {
                MyLog.e(TAG, "connectxmpp, xmppManager.connect(connectionId=" + newConnectionId + "), return false");
            }
            return;
        }

        // 连接ID变了，就需要更新新的ID,用于监听XMPP事件。
        MyLog.w(TAG, "connectxmpp, XmppConnection change,old=" + connectionId + ",new=" + newConnectionId);
        // 如果旧ID不为空，则需要先断开旧的链接
        if (!TextUtils.isEmpty(connectionId))
        {
            MyLog.i(TAG, "connectxmpp,  disconnect old id:" + connectionId);
            disconnect(); // 先断链接
        }
        // The new id is stored before the listener is added, so getFrom, sendIQMessage and
        // realDisconnect all act on this connection afterwards.
        connectionId = newConnectionId;

        MyLog.i(TAG, "connectxmpp,  add listener id:" + connectionId + ",listener = " + lbsListener);
        xmppManager.addListener(connectionId, lbsListener);

        // 建立连接
        if (xmppManager.connect(newConnectionId, XMPP_USER_ID))
        {
            MyLog.i(TAG, "connectxmpp, xmppManager.connect(connectionId=" + newConnectionId + "), success");
        }
        else
        {
            MyLog.e(TAG, "connectxmpp, xmppManager.connect(connectionId=" + newConnectionId + "), return false");
        }
    }

    /**
     * The same SMManager flag decides whether realConnectAsync and resetConnectUserinfo use the
     * AAS token or the password.
     */
    private boolean isUserToken()
    {
        return SMManager.getDefaultManager().isCcmdTokenLogin();
    }

    @Override
    public void connectAsyncSucess()
    {
        // Reads the sender address the manager holds for the current connection and saves it in
        // the data center agent as the internal host.
        String xmppInternalHost = xmppManager.getFrom(connectionId);
        MessageDataCenterAgent.setXmppInternalHost(xmppInternalHost);
        MyLog.i(TAG, "connectAsyncSucess, xmppInternalHost=" + Utils.toSafeText(xmppInternalHost));
    }

    /**
     * 断开当前xmpp连接
     * 
     * @return 断开是否成功
     */
    private boolean realDisconnect()
    {
        // An empty id means there is nothing to disconnect, so state and connectionId are left as
        // they are.
        if (TextUtils.isEmpty(connectionId))
        {
            MyLog.e(TAG, "disconnect(),fail,connectionId=" + connectionId);
            return false;
        }

        // State is set to 0 before the disconnect call, so version retries stop even if the
        // disconnect fails.
        setState(0);

        boolean rslt = xmppManager.disconnect(connectionId, XMPP_USER_ID);
        // connectionId is cleared only on success; on failure the old id remains, and the next
        // realConnectAsync compares against it.
        if (rslt)
        {
            /*
             * 由于在xmppManager中，登出没有释放connectionid， 所以此处先设置为null。
             */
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
        // With a live connection, the manager's stored credentials are updated, with the token
        // replacing the password in token mode; otherwise the values go to the data center agent
        // and are read by the next realConnectAsync.
        if (!TextUtils.isEmpty(connectionId))
        {
            if (isUserToken())
            {
                password = SMManager.getDefaultManager().getUserAASToken();
                MyLog.i(TAG, "reset token ");
            }
            MyLog.i(TAG, "xmpp resetUserInfo");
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
        // Clearing the id makes the next realConnectAsync treat any id from createConnection as
        // new and register the listener again.
        connectionId = null;
    }

    @Override
    public int sendMsg(ELbsMsg eLbsMsg, Intent intent)
    {
        // The message is sent first; eLbsMsg must not be null because getGpsInfo is called on it
        // afterwards.
        int result = messageSender.sendMessage(eLbsMsg, intent);
        GpsInfo gpsInfo = eLbsMsg.getGpsInfo();
        if (gpsInfo != null)
        {
            // For result id 7 or 8 a logout broadcast with HAS_SENT_LOGOUT 0 is sent, and the
            // sender's result is still returned unchanged.
            if (gpsInfo.getResult_id() == 7 || gpsInfo.getResult_id() == 8)
            {
                sendLogoutBroadcast(0);
            }
        }
        return result;
    }

    private class WittenReceiveHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            MyLog.w(TAG, "LbsServiceHandler, msg.what=" + msg.what);
            Bundle bundle = msg.getData();
            switch (msg.what)
            {

                case 1009:
                {
                    // Code 1009 carries the new user name under "tun" and the password under
                    // "pwd"; only a missing "tun" aborts, and that return also skips
                    // super.handleMessage.
                    String passwd = bundle.getString("pwd");
                    String tun = bundle.getString("tun");
                    if (null == tun)
                    {
                        MyLog.e(TAG, "LbsServiceHandler.handleMessage,tun is null.");
                        return;
                    }

                    MyLog.i(TAG, "handler receive extra-data: tun=" + Utils.toSafeText(tun));

                    // 接口中的参数需要更新
                    resetConnectUserinfo(tun, passwd);

                    break;
                }
                case 1010:
                {

                    realDisconnect();

                    break;
                }

                case 1007:
                    // 建立连接
                    realConnectAsync();

                    break;
                case 1014:
                    // Code 1014 clears connectionId without calling the XmppManager.
                    resetConnectionId();

                    break;
                default:
                    break;
            }
            // Called after each handled code, except the early return for a missing "tun".
            super.handleMessage(msg);
        }
    }

    private class WittenRouterReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A null intent or a null action is logged and ignored.
            if (null == intent)
            {
                MyLog.e(TAG, "LbsServiceReceiver.onReceive, intent is null");
                return;
            }

            String intentAction = intent.getAction();

            MyLog.i(TAG, "LbsServiceReceiver, intent=" + intent);

            if (null == intentAction)
            {
                MyLog.e(TAG, "LbsServiceReceiver.onReceive(),  intentAction is null");
                return;
            }

            if ("lte.trunk.action.tapp.USER_LOGIN".equals(intentAction))
            {
                // Only loginMode 0 marks the user as available; a missing extra defaults to 1, so
                // the user is marked unavailable.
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
            else if ("lte.trunk.action.tapp.USER_LOGOUT".equals(intentAction))
            {

                // With no callback hasent stays -1, so the broadcast reports -1; a callback result
                // of 0 or more reports 0.
                int hasent = -1;
                if (messageCallBack != null)
                {
                    hasent = messageCallBack.prepareForLoginOut();
                }
                if (hasent < 0)
                {
                    sendLogoutBroadcast(-1);
                }
                else
                {
                    sendLogoutBroadcast(0);
                }
                // Marked unavailable after the logout broadcast, whatever the callback returned.
                dca.updateIsTappAvailable(false);

            }
            else if ("lte.trunk.tapp.action.XMPP_AVAILABLE".equals(intentAction))
            {
                // The XMPP availability intent carries no extras here; the agent updates its own
                // XMPP availability state.
                dca.updateIsXmppAvailable();

            }
            else
            {
                // Any action not matched above is only logged.
                MyLog.e(TAG, "unknown ReceiveBroadcast, intent=" + intent);
            }

        }

    }

    /**
     * 发送LBS登出广播
     * 
     * @param hasSentLogout 登出消息是否已发送，0为已发送，-1为未发送
     */
    private void sendLogoutBroadcast(int hasSentLogout)
    {
        Intent logout_intent = new Intent();
        logout_intent.setAction("ACTION_LBS_REPORT_LOGOUT");
        // Receivers read HAS_SENT_LOGOUT: 0 means sent, and -1 means not sent.
        logout_intent.putExtra("HAS_SENT_LOGOUT", hasSentLogout);
        // 0x01000000: 允许后台接收者接收广播
        logout_intent.addFlags(16777216);

        // Only receivers holding this permission get the logout broadcast.
        RuntimeEnv.appContext.sendBroadcast(logout_intent, "lte.trunk.permission.SEND_TAPP_BROADCAST");
    }

    /**
     * init MessageDataCenterAgent's param.
     * 
     */
    public void init()
    {
        MyLog.i(TAG, "BtrancReceiveRouter.init()");

        // Called from the constructor after dca is built, so an existing login is marked available
        // even if no login broadcast arrives later.
        if (dca.isTappLoginSucc())
        {
            dca.updateIsTappAvailable(true);

            MyLog.i(TAG, "init(),  updateIsTappAvailable");
        }
    }

    /**
     * 消息分类并转换为ELbsMsg
     * 
     * @param packet XmppPacket类型的消息
     */
    private ELbsMsg getElbsMsgFromPacket(XmppPacket packet)
    {
        if (packet == null)
        {
            MyLog.e(TAG, "args err: message=null");
            return null;
        }

        MyLog.w(TAG, "Receive smackPacket:" + Utils.toSafeText(packet.getPacketID()));

        // Error messages become an ELbsMsg, messages whose MsgType is not an LBS type are dropped,
        // and LBS messages are converted; EappMoc packets only log their GISCFG items, and every
        // other packet type yields null.
        if (packet instanceof XmppMessage)
        {
            XmppMessage msg = (XmppMessage) packet;
            // A missing MsgType property becomes "", and the LBS type check below then decides
            // whether it counts as an LBS type.
            String msgType = XmppMessageUtils.getXmppMsgProperty(msg, "MsgType", "");

            MyLog.w(TAG, "Receive XmppMsg type:" + msgType);

            if (XmppMessage.Type.error == msg.getType())
            {
                return processErrorMessage(msg);
            }
            else if (!ELbsMsg.isLbsMsgType(msgType))
            {
                MyLog.e(TAG, "Not is eLbsMsg. msgType=" + msgType);

                return null;
            }
            else
            {
                // Conversion uses the XmppMessageUtils helper with 0 as the second argument.
                ELbsMsg eLbsMsg = XmppMessageUtils.getSmsMsgFromAsmack(msg, 0);
                return eLbsMsg;
            }
        }
        else if (packet instanceof EappMoc)
        {
            EappMoc myEappMoc = (EappMoc) packet;
            List<EappMoc.Moc> myMocs = myEappMoc.getMocs();
            for (EappMoc.Moc moc : myMocs)
            {
                // Only the GISCFG object is read, and each item's four GIS fields are parsed as
                // integers just for the log line.
                if ("GISCFG".equals(moc.getName()))
                {
                    for (Bundle item : moc.getItems())
                    {
                        MyLog.i(TAG, "receive a message for " + moc.getName() + " with xmmp service." + "GIS_DISTANCE="
                                + Integer.parseInt(item.getString("GISRptDis")) + ",GIS_SWITCH="
                                + Integer.parseInt(item.getString("GISRptSwt")) + ",GIS_EVENT="
                                + Integer.parseInt(item.getString("GISEvt")) + ",GIS_PERIOD="
                                + Integer.parseInt(item.getString("GISRptPrd")) + ",");
                    }
                }
            }
        }
        return null;
    }

    private ELbsMsg processErrorMessage(XmppMessage message)
    {
        // The error text is preferred as the body and the condition is the fallback; for example,
        // a null message with condition "c" gives body "c", and errMsg stays null.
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

        // The ReturnCode property is cast to Integer and unboxed into an int.
        int returnCode = (Integer) message.getProperty("ReturnCode");
        MyLog.i(TAG, "sent return code: " + returnCode);
        // 找出期望的isacms错误码
        String errCondition = er.getCondition();
        MyLog.e(TAG, "errcode: " + errCondition);
        // 确认消息的包序号
        long packageId = Long.valueOf(message.getPacketID());
        ELbsMsg lbsMsg = new ELbsMsg();
        // Error messages are always tagged with type "0011", and the error fields are copied
        // below.
        lbsMsg.setMsgType("0011");
        lbsMsg.setErrMsg(msg);
        lbsMsg.setErrBody(body);
        lbsMsg.setCondition(errCondition);
        lbsMsg.setReturnCode(returnCode);
        lbsMsg.setTimestamp(packageId);
        return lbsMsg;
    }

    /**
     * send versionmessage if need and register broadcast with handle for xmpp state.
     * 
     */
    private void sendVersionMsg()
    {
        MyLog.i(TAG, "start querySdsVersion ");
        // State 0 ends the query, and this check is also what ends the retry loop below.
        if (getState() == 0)
        {
            MyLog.e(TAG, "xmppState=" + getState());
            return;
        }

        String capablility = "SupportCellID";
        // The OS string combines the Android release, device model and SDK level from
        // android.os.Build.
        String os = "Android" + Build.VERSION.RELEASE + ",product:" + Build.MODEL + ",frameworkSDKVersion:"
                + Build.VERSION.SDK;

        String host = xmppManager.getFrom(connectionId);
        String to = null;
        if (host != null)
        {
            // The target address is derived from the connection's sender address; when getFrom
            // returns null, the IQ is sent with a null recipient.
            to = MessageDataCenterAgent.getHostIp(host);
        }

        // The version query combines a "UE" label, the short TApp version, the OS string and the
        // SupportCellID capability, and is sent as an IQ GET.
        VersionPacketPro version = new VersionPacketPro("UE", VersionUtil.getTAppShortVersion(), os, capablility);
        version.setType(XmppIQ.Type.GET);
        version.setTo(to);
        // A null reply makes this method run again after 3000 ms on the Handler thread, and this
        // repeats until a reply arrives or the state becomes 0.
        XmppPacket returnVersion = xmppManager.sendIQMessage(connectionId, version);
        if (returnVersion == null)
        {
            MyLog.e(TAG, "returnVersion=null, need requery eapp Version.");
            if (handler != null)
            {
                // 延迟重新查询版本
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        sendVersionMsg();
                    }
                }, 3 * 1000);
            }
            else
            {
                MyLog.e(TAG, "need requery eapp Version, but handler=null");
            }
        }
    }

}
