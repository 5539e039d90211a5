/*
 * Keeps one XMPP connection for the SMS/MMS side and drives it from broadcasts and a Handler.
 * Registered broadcasts update availability flags in XmppMsgDataCenterAgent or queue connect and
 * auth work, and all connect, reset, disconnect and auth steps run in handleMessage in the order
 * they are queued. Host, port, user name and password come from the agent. The connection id and
 * status are static volatile fields shared by every instance, and XmppListenerProxy writes the
 * status back when XmppManager reports a state change. An auth request starts a 20-second timeout,
 * and the first of a state change to 1, a process error or that timeout broadcasts a result code
 * to the UI.
 */
package lte.trunk.eccom.service.message.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.eccom.service.message.BtruncAccountReceiver;
import lte.trunk.eccom.service.message.BtruncXmppAuthOprator;
import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.xmpp.XmppListener;
import lte.trunk.tapp.sdk.xmpp.XmppManager;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.common.security.SecurityHelper;

public class XmppConnectionManager
{
    private static final String TAG = "XmppConnectionManager";

    private static final String XMPP_USER_ID = "SmsMms";

    private static final String SMSMMS_RECEIVE_XMPP_ACTION = "lte.trunk.tapp.ui.sms.SMS_RECEIVE_XMPP_ACTION";

    private static final String ERROR_CONNECT_NET = "105";

    private static final String ERROR_OTHER = "105";

    private static final String ERROR_LOGIN_PASSWORD = "101";

    private static final String ERROR_LOGIN_LOCKED = "207";

    private static final String STATE_CODE_LOGIN_SUC = "000";

    private static final String AUTH_EXTRA_PWD = "password";

    private static final String AUTH_EXTRA_IV = "iv_result";

    private static final String AUTH_EXTRA_KEY = "encrypt_key";

    private static final String AUTH_EXTRA_SALT = "encrypt_salt";

    /**
     * Window in milliseconds (20 s) between an auth request and the WHAT_XMPP_AUTH_TIMEOUT
     * message, which reports success only if the status is 1 by then.
     */
    private static final long XMPP_AUTH_DELAY_TIME = 20000L;

    private static final String ACTION_GIS_LOGOUT = "lte.trunk.action.GIS_LOGOUT";

    private static final String ACTION_LBS_REPORT_LOGOUT = "ACTION_LBS_REPORT_LOGOUT";

    /**
     * Shared by all instances; disconnect sets it to 0 and XmppListenerProxy.onStateChange
     * overwrites it with each state XmppManager reports.
     */
    private static volatile int xmppConnectStatus = 0;

    /**
     * Empty or null means no connection has been created; connectAsyncReally compares each newly
     * created id against this value to decide whether to reuse it or replace it.
     */
    private static volatile String xmppConnectionId = null;

    private int type;

    private Context context;

    private XmppManager xmppManager = null;

    private XmppListenerProxy xmppListenerProxy = null;

    private XmppMsgDataCenterAgent dca = null;

    private XmppProcessHandler handler;

    /**
     * Packets keyed by id; putSentMsg caps it at 1000 entries and disconnect empties it.
     */
    protected ConcurrentHashMap<Long, XmppPacket> sentMap = new ConcurrentHashMap<Long, XmppPacket>();

    private BtruncXmppAuthOprator btruncXmppAuthOprator;

    public XmppConnectionManager(Context context, XmppListener xmppListener, int type)
    {
        // The receiver is registered on the application context, so its registration is not tied
        // to the caller's component.
        this.context = context.getApplicationContext();
        this.xmppListenerProxy = new XmppListenerProxy(xmppListener);
        this.xmppManager = new XmppManager(context);
        // Built with no Looper argument, so the handler uses the looper of the thread that
        // constructs this manager; it must exist before the agent, which is given it on the next
        // line.
        this.handler = new XmppProcessHandler();
        this.dca = new XmppMsgDataCenterAgent(handler, context, type);
        this.btruncXmppAuthOprator = new BtruncXmppAuthOprator(context);
        this.type = type;
        // Each of these steps is also repeated later: a DATA_CENTER_AVAILABLE broadcast re-runs
        // the first, and login broadcasts update the availability flag that the second sets here.
        initialXmppMsgDca();
        initialTappLogin();
        initialReceiver();
    }

    private void initialXmppMsgDca()
    {
        // If the data center is not ready yet, the listener is added when the
        // DATA_CENTER_AVAILABLE broadcast arrives.
        if (DataManager.getDefaultManager().isAvailable())
        {
            dca.addDataListener();
        }
    }

    private void initialTappLogin()
    {
        if (dca.isTappLoginSucc())
        {
            dca.updateIsTappAvailable(true);
            MyLog.i(TAG, "init(),  updateIsTappAvailable");
        }
    }

    private void initialReceiver()
    {
        SmsBroadcastReceiver smsReceiver = new SmsBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN");
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN_FOR_SMS");
        filter.addAction("lte.trunk.action.tapp.USER_LOGOUT");
        filter.addAction(ACTION_LBS_REPORT_LOGOUT);
        filter.addAction("lte.trunk.tapp.action.TAPP_AVAILABLE");
        filter.addAction("lte.trunk.tapp.action.XMPP_AVAILABLE");
        filter.addAction("lte.trunk.tapp.action.START_XMPP_AUTH");
        filter.addAction(ACTION_GIS_LOGOUT);
        // Only senders holding this permission reach the receiver, and the null scheduler makes
        // onReceive run on the main thread.
        this.context.registerReceiver(smsReceiver,
                filter,
                "lte.trunk.permission.SEND_TAPP_BROADCAST",
                null);
    }

    /**
     * connect with xmpp server
     */
    public void connectAsync()
    {
        // Only queues the request; handleMessage then calls connect(true), which checks the login
        // state first.
        if (this.handler != null)
        {
            this.handler.sendEmptyMessage(XmppProcessHandler.WHAT_XMPP_NEED_CONNECT);
        }
    }

    public void connectAsyncIgnoreLogin()
    {
        if (handler != null)
        {
            handler.sendEmptyMessage(XmppProcessHandler.WHAT_XMPP_NEED_CONNECT_IGNORELOGIN);
        }
    }

    /**
     * With the check on, the attempt stops unless the agent reports a successful login; with it
     * off, the connection is attempted using freshly refreshed agent data.
     */
    private void connect(boolean needCheckLoginStatus)
    {
        MyLog.i(TAG, "start connectxmpp");
        if (needCheckLoginStatus)
        {
            if (!this.dca.isTappLoginSucc())
            {
                MyLog.e(TAG, "tapp not login!");
                return;
            }
            connectAsyncReally(true);
        }
        else
        {
            connectAsyncReally(false);
        }
    }

    /**
     * Gathers the credentials, creates a connection id, and then either reconnects on the same id
     * or replaces the old connection. The flag is the caller's login-check flag: when it is false,
     * all agent data is refreshed first; when it is true, the cached values are used.
     */
    private void connectAsyncReally(boolean needCheckLoginStatus)
    {
        // connect to xmpp server
        if (!needCheckLoginStatus)
        {
            this.dca.updateAllNeedInfo();
        }
        String xmppHost = XmppMsgDataCenterAgent.getXmppHost();
        int xmppPort = XmppMsgDataCenterAgent.getXmppPort();
        String username = XmppMsgDataCenterAgent.getUsername();
        String password = this.dca.getPassword();
        MyLog.i(TAG, "xmppHost: " + Utils.toSafeText(xmppHost) + ",xmppPort : "
                + Utils.toSafeText(String.valueOf(xmppPort)));
        // Port is not checked here; only the user name, password and host must be non-empty, or no
        // connection is created.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(xmppHost))
        {
            MyLog.i(TAG, "connectxmpp fail, null, userName=" + Utils.toSafeText(username) + ",xmppHost="
                    + Utils.toSafeText(xmppHost));
            return;
        }
        String newConnectionId = null;
        // In token mode the AAS token from SMManager is sent in place of the stored password,
        // along with the extra true flag; the password only had to be non-empty to pass the check
        // above.
        if (isUserToken())
        {
            String token = SMManager.getDefaultManager().getUserAASToken();
            MyLog.i(TAG, "connect with token ");
            newConnectionId = xmppManager.createConnection(xmppHost, xmppPort, username, token, true);
        }
        else
        {
            newConnectionId = xmppManager.createConnection(xmppHost, xmppPort, username, password);
        }
        if (TextUtils.isEmpty(newConnectionId))
        {
            MyLog.e(TAG, "connectxmpp, xmppManager.createConnection retrun null.");
            return;
        }
        // An unchanged id already has the proxy listener attached, so this path only calls connect
        // and does not add the listener again.
        if (newConnectionId.equals(xmppConnectionId))
        {
            MyLog.i(TAG, "connectxmpp, newConnectionId = xmppConnectionId, id is " + newConnectionId);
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
        MyLog.w(TAG, "connectxmpp, XmppConnection change,old=" + xmppConnectionId + ",new=" + newConnectionId);
        if (!TextUtils.isEmpty(xmppConnectionId))
        {//create new connect, disconnect the old
            MyLog.i(TAG, "connectxmpp,  disconnect old id:" + xmppConnectionId);
            // disconnect also clears sentMap and sets the status to 0; the id is replaced on the
            // next line whether or not that disconnect succeeds.
            disconnect();
        }
        xmppConnectionId = newConnectionId;
        // The proxy is attached before connect so that state changes and errors from this attempt
        // reach onStateChange and onProcessError.
        xmppManager.addListener(xmppConnectionId, xmppListenerProxy);
        if (xmppManager.connect(newConnectionId, XMPP_USER_ID))
        {
            MyLog.i(TAG, "connectxmpp, xmppManager.connect(connectionId=" + newConnectionId + "), success");
        }
        else
        {
            MyLog.e(TAG, "connectxmpp, xmppManager.connect(connectionId=" + newConnectionId + "), return false");
        }
    }

    private boolean isUserToken()
    {
        return SMManager.getDefaultManager().isCcmdTokenLogin();
    }

    /**
     * sentMap is cleared even when there is no connection, in which case false is returned. The id
     * is cleared only when XmppManager reports success, so after a failed disconnect the old id
     * stays and can be tried again.
     */
    public boolean disconnect()
    {
        clearSentMsg();
        if (TextUtils.isEmpty(xmppConnectionId))
        {
            MyLog.e(TAG, "disconnect(),fail,xmppConnectionId=" + xmppConnectionId);
            return false;
        }
        xmppConnectStatus = 0;
        boolean rslt = xmppManager.disconnect(xmppConnectionId, XMPP_USER_ID);
        if (rslt)
        {
            xmppConnectionId = null;
            MyLog.i(TAG, "sms-xmpp disconnect succ");
        }
        else
        {
            MyLog.e(TAG, "sms-xmpp disconnect fail");
        }
        return rslt;
    }

    /**
     * With a live connection the new credentials go straight to XmppManager, and in token mode the
     * AAS token replaces the given password. Without one they are stored in the agent, and
     * connectAsyncReally reads them on the next connect.
     */
    public void resetConnectUserinfo(String userName, String password)
    {
        MyLog.i(TAG, "resetConnectUserinfo(), userName=" + Utils.toSafeText(userName));
        if (!TextUtils.isEmpty(XmppConnectionManager.xmppConnectionId))
        {
            String psw = password;
            if (isUserToken())
            {
                psw = SMManager.getDefaultManager().getUserAASToken();
                MyLog.i(TAG, "reset token ");
            }
            MyLog.i(TAG, "xmpp resetUserInfo");
            this.xmppManager.resetUserInfo(XmppConnectionManager.xmppConnectionId, userName, psw);
        }
        else
        {
            MyLog.i(TAG, "xmppConnectionId=null");
            XmppMsgDataCenterAgent.setUsername(userName);
            this.dca.setPassword(password);
        }
    }

    /**
     * Forgets the id without disconnecting, so the next connectAsyncReally treats any created id
     * as new and attaches the listener again.
     */
    public void resetXmppConnectionId()
    {
        XmppConnectionManager.xmppConnectionId = null;
    }

    public static int getXmppConnectStatus()
    {
        return xmppConnectStatus;
    }

    public static String getXmppConnectionId()
    {
        return xmppConnectionId;
    }

    public void setXmppListener(XmppListener realXmppListener)
    {
        xmppListenerProxy.setRealListener(realXmppListener);
    }

    public XmppListenerProxy getXmppListenerProxy()
    {
        return xmppListenerProxy;
    }

    public XmppManager getXmppManager()
    {
        return xmppManager;
    }

    public XmppMsgDataCenterAgent getXmppDca()
    {
        return dca;
    }

    /**
     * The result code goes out as the AUTH_RESULTCODE extra, and only receivers holding the SMS
     * unread permission get the broadcast.
     */
    public void notifyAuthResult(final String resultCode)
    {
        Intent loginError = new Intent();
        loginError.setAction(SMSMMS_RECEIVE_XMPP_ACTION);
        loginError.putExtra("AUTH_RESULTCODE", resultCode);
        loginError.addFlags(16777216);
        context.sendBroadcast(loginError, "lte.trunk.permission.RECEIVER_SMS_UNREAD");
        MyLog.i(TAG, "sms notifyAuthResult ,resultcode = " + resultCode);
    }

    public boolean putSentMsg(Long id, XmppPacket msg)
    {
        // A null packet is rejected, and so is any new entry once 1000 are stored; an existing id
        // is overwritten by put rather than added again.
        if ((msg == null) || (sentMap.size() >= 1000))
        {
            MyLog.i(TAG, "fail to push into SentMsg " + Utils.toSafeText(id + ""));

            return false;
        }
        else
        {
            if (sentMap.put(id, msg) == null)
            {
                MyLog.i(TAG, "fail to push into SentMsg " + Utils.toSafeText(id + ""));

                return false;
            }
            else
            {
                MyLog.i(TAG, "push into SentMsg " + Utils.toSafeText(id + ""));

                return false;
            }
        }
    }

    public boolean popSentMsg(Long id)
    {
        // remove returns null when the id was never stored or has already been popped.
        if (sentMap.remove(id) == null)
        {
            MyLog.i(TAG, "fail to pop into SentMsg " + Utils.toSafeText(id + ""));

            return false;
        }
        else
        {
            MyLog.i(TAG, "pop into SentMsg " + Utils.toSafeText(id + ""));

            return false;
        }
    }

    public void clearSentMsg()
    {
        MyLog.i(TAG, "clear sentMsg");
        sentMap.clear();
    }

    public boolean hasSendingSmg()
    {
        return (sentMap != null && !sentMap.isEmpty());
    }

    /**
     * Worked case: an id of "abc" with status 2, type 0 and an SMManager login status of 3 passes
     * none of the three tests and returns false; the same case with type 1 returns true.
     */
    public boolean needConnect()
    {
        if (TextUtils.isEmpty(getXmppConnectionId()))
        {
            MyLog.i(TAG, "xmppConnectionId is null, needConnect .");
            return true;
        }
        else if (XmppConnectionManager.getXmppConnectStatus() == 0)
        {
            return true;
        }
        else if ((XmppConnectionManager.getXmppConnectStatus() == 2) && ((type == 1) || (SMManager
                .getDefaultManager().getLoginStatus() == 0)))
        {
            return true;
        }
        return false;
    }

    /**
     * Both account callbacks, the first account and a later change, restart the Btrunc auth
     * operator in the same way.
     */
    private class BtruncBroadcastProcessor implements BtruncAccountReceiver.BtruncAccountListener
    {
        @Override
        public void onAccountReady(boolean isFirst)
        {
            if (btruncXmppAuthOprator != null)
            {
                btruncXmppAuthOprator.start();
            }
        }

        @Override
        public void onAccountChange()
        {
            if (btruncXmppAuthOprator != null)
            {
                btruncXmppAuthOprator.start();
            }
        }
    }

    public class SmsBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String intentAction = intent.getAction();
            MyLog.i(TAG, "SmsBroadcastReceiver recieve intent " + intentAction);
            // Each action is matched against the actions in the filter from initialReceiver, and
            // any other action is ignored.
            if (intentAction.equals("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE"))
            {
                initialXmppMsgDca();
            }
            else if (intentAction.equals("lte.trunk.action.tapp.USER_LOGIN"))
            {
                // Modes 0 and 1 mark the service available, and a missing extra defaults to 1, so
                // a login broadcast without loginMode also counts as available.
                int loginMode = intent.getIntExtra("loginMode", 1);
                if (0 == loginMode || 1 == loginMode)
                {
                    dca.updateIsTappAvailable(true);
                }
                else
                {
                    dca.updateIsTappAvailable(false);
                }
            }
            else if (ACTION_LBS_REPORT_LOGOUT.equals(intentAction))
            {
                // LBS logout is the only logout action here that clears the availability flag; GIS
                // logout below only logs and waits for this one.
                dca.updateIsTappAvailable(false);
            }
            else if ("lte.trunk.action.tapp.USER_LOGIN_FOR_SMS".equals(intentAction))
            {
                int loginMode = intent.getIntExtra("loginMode", 1);
                if (0 == loginMode || 1 == loginMode)
                {
                    dca.updateIsTappAvailable(true);
                }
                else
                {
                    dca.updateIsTappAvailable(false);
                }
            }
            else if ("lte.trunk.tapp.action.XMPP_AVAILABLE".equals(intentAction))
            {
                dca.updateIsXmppAvailable();
            }
            else if ("lte.trunk.tapp.action.START_XMPP_AUTH".equals(intentAction))
            {
                // receive broadcast to auth xmpp
                Bundle bundle = new Bundle();
                String pwdString = intent.getStringExtra(AUTH_EXTRA_PWD);
                String ivString = intent.getStringExtra(AUTH_EXTRA_IV);
                String keyString = intent.getStringExtra(AUTH_EXTRA_KEY);
                String saltString = intent.getStringExtra(AUTH_EXTRA_SALT);
                // Only the password and IV are required; key and salt pass through even when null.
                // A missing required value is reported to the UI at once as a password error,
                // without touching the handler.
                if (TextUtils.isEmpty(pwdString) || TextUtils.isEmpty(ivString))
                {
                    MyLog.i(TAG, "pwd or iv is null, notify to UI password error");
                    notifyAuthResult(ERROR_LOGIN_PASSWORD);
                    return;
                }
                if (handler != null)
                {
                    Message msg = handler.obtainMessage(XmppProcessHandler.WHAT_XMPP_NEED_AUTH_CONNECT);
                    bundle.putString(AUTH_EXTRA_PWD, pwdString);
                    bundle.putString(AUTH_EXTRA_IV, ivString);
                    bundle.putString(AUTH_EXTRA_KEY, keyString);
                    bundle.putString(AUTH_EXTRA_SALT, saltString);
                    msg.setData(bundle);
                    msg.sendToTarget();
                    // Clearing any pending timeout first keeps at most one in the queue, and each
                    // new request restarts the full 20-second window.
                    handler.removeMessages(XmppProcessHandler.WHAT_XMPP_AUTH_TIMEOUT);
                    handler.sendEmptyMessageDelayed(XmppProcessHandler.WHAT_XMPP_AUTH_TIMEOUT, XMPP_AUTH_DELAY_TIME);
                }
            }
            else if (ACTION_GIS_LOGOUT.equals(intentAction))
            {
                MyLog.i(TAG, "wait for lbs send logout");
            }
        }
    }

    public class XmppProcessHandler extends Handler
    {
        public static final int WHAT_XMPP_NEED_CONNECT = 1;

        public static final int WHAT_XMPP_NEED_RESETUSER = 2;

        public static final int WHAT_XMPP_NEED_DISCONNECT = 3;

        public static final int WHAT_RESET_XMPP_CONNECTION_ID = 4;

        public static final int WHAT_XMPP_NEED_AUTH_CONNECT = 5;

        public static final int WHAT_XMPP_AUTH_TIMEOUT = 6;

        public static final int WHAT_XMPP_NEED_CONNECT_IGNORELOGIN = 7;

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            MyLog.i(TAG, " handleMessage " + msg.what);
            switch (msg.what)
            {
                case WHAT_XMPP_NEED_CONNECT:
                {
                    MyLog.i(TAG, " connect from handler WHAT_XMPP_NEED_CONNECT");
                    XmppConnectionManager.this.connect(true);
                    break;
                }
                case WHAT_XMPP_NEED_CONNECT_IGNORELOGIN:
                {
                    XmppConnectionManager.this.connect(false);
                    break;
                }
                /**
                 * receive data like:(String: TUN ; String: PWD;)
                 */
                case WHAT_XMPP_NEED_RESETUSER:
                {
                    // The reset expects string extras "tun" and "pwd", and it is dropped silently
                    // if either is missing.
                    Bundle bundle = msg.getData();
                    String tun = bundle.getString("tun");
                    String pwd = bundle.getString("pwd");
                    if ((tun == null) || (pwd == null))
                    {
                        break;
                    }
                    MyLog.i(TAG, "handler receive extra-data: tun=" + Utils.toSafeText(tun));
                    XmppConnectionManager.this.resetConnectUserinfo(tun, pwd);
                    // In Btrunc mode the connection is torn down and rebuilt, skipping the login
                    // check, so the new credentials are used for a fresh session.
                    if (SmeUtils.isWorkInBtrunc())
                    {
                        MyLog.i(TAG, "reconnect ");
                        XmppConnectionManager.this.disconnect();
                        XmppConnectionManager.this.connect(false);
                    }
                    break;
                }
                case WHAT_XMPP_NEED_DISCONNECT:
                {
                    XmppConnectionManager.this.disconnect();
                    break;
                }
                case WHAT_RESET_XMPP_CONNECTION_ID:
                {
                    XmppConnectionManager.this.resetXmppConnectionId();
                    break;
                }
                case WHAT_XMPP_NEED_AUTH_CONNECT:
                {
                    MyLog.i(TAG, " connect from handler WHAT_XMPP_NEED_AUTH_CONNECT");
                    String realpwd = null;
                    Bundle bundle = msg.getData();
                    String auth_pwd = bundle.getString(AUTH_EXTRA_PWD);
                    String auth_iv = bundle.getString(AUTH_EXTRA_IV);
                    String auth_key = bundle.getString(AUTH_EXTRA_KEY);
                    String auth_salt = bundle.getString(AUTH_EXTRA_SALT);
                    // The password is decrypted only on a TD terminal with both the password and
                    // IV present. Otherwise the method returns without connecting, and the pending
                    // timeout later reports the network error code unless the status is already 1.
                    if (DeviceInfo.isTDTerminal() && (!TextUtils.isEmpty(auth_pwd))
                            && (!TextUtils.isEmpty(auth_iv)))
                    {
                        realpwd = SecurityHelper.decryptUserPassword(auth_pwd, auth_iv, auth_key, auth_salt);
                        // The decrypted password is stored in the agent before connect(false),
                        // because connectAsyncReally reads it back through getPassword.
                        XmppConnectionManager.this.dca.setPassword(realpwd);
                        XmppConnectionManager.this.connect(false);
                    }
                    else
                    {
                        MyLog.i(TAG, "pwd or iv is null");
                        return;
                    }
                    break;
                }
                case WHAT_XMPP_AUTH_TIMEOUT:
                {
                    // Reached only when neither onStateChange nor onProcessError removed this
                    // message within the 20-second window.
                    if (1 == XmppConnectionManager.xmppConnectStatus)
                    {
                        notifyAuthResult(STATE_CODE_LOGIN_SUC);
                    }
                    else
                    {
                        notifyAuthResult(ERROR_CONNECT_NET);
                    }
                    break;
                }
                default:
                {
                    MyLog.i(TAG, "error msg type");
                    break;
                }
            }
        }
    }

    /**
     * Stands between XmppManager and a replaceable listener, so setRealListener can swap or clear
     * the target without re-registering on the connection. Every forward is null-safe.
     */
    public class XmppListenerProxy extends XmppListener
    {
        XmppListener realListener;

        public XmppListenerProxy(XmppListener realListener)
        {
            this.realListener = realListener;
        }

        @Override
        public void onReceive(XmppPacket packet)
        {
            if (this.realListener != null)
            {
                this.realListener.onReceive(packet);
            }
        }

        @Override
        public void onStateChange(int new_state)
        {
            // The shared status is written before forwarding, so the real listener reads the new
            // value through getXmppConnectStatus.
            xmppConnectStatus = new_state;
            if (this.realListener != null)
            {
                this.realListener.onStateChange(new_state);
            }
            // A success result is broadcast only while an auth timeout is pending, so a later
            // state change to 1 with no auth in progress sends nothing to the UI.
            if ((new_state == 1) && (null != handler)
                    && handler.hasMessages(XmppProcessHandler.WHAT_XMPP_AUTH_TIMEOUT))
            {
                handler.removeMessages(XmppProcessHandler.WHAT_XMPP_AUTH_TIMEOUT);
                notifyAuthResult(STATE_CODE_LOGIN_SUC);
            }
        }

        @Override
        public void onProcessError(int ErrorCode)
        {
            // Maps XmppManager error codes to UI codes. For example, 100 becomes "101" and 101
            // becomes "207", and 200 or any other value becomes ERROR_OTHER.
            String notifyErrorCode = ERROR_OTHER;
            switch (ErrorCode)
            {
                case 100:
                {
                    notifyErrorCode = ERROR_LOGIN_PASSWORD;
                    break;
                }
                case 101:
                {
                    notifyErrorCode = ERROR_LOGIN_LOCKED;
                    break;
                }
                case 200:
                {
                    notifyErrorCode = ERROR_OTHER;
                    break;
                }
                default:
                {
                    notifyErrorCode = ERROR_OTHER;
                    break;
                }
            }
            // The result is broadcast only during an auth attempt, and removing the timeout stops
            // it from sending a second result later.
            if (handler.hasMessages(XmppProcessHandler.WHAT_XMPP_AUTH_TIMEOUT))
            {
                handler.removeMessages(XmppProcessHandler.WHAT_XMPP_AUTH_TIMEOUT);
                notifyAuthResult(notifyErrorCode);
            }
            if (null != realListener)
            {
                // 登录失败返回的错误码
                MyLog.i(TAG, "xmpp onProcessError errorCode:" + ErrorCode
                        + ",Login failed(100)/User Locked(101)/Connect Fail(200)/Others(999)");
                // Errors are forwarded to the real listener only when type is 1. For codes 100 and
                // 101 a disconnect is first queued on the handler, so it runs after this callback
                // returns.
                if (type == 1)
                {
                    if (ErrorCode == 100 || ErrorCode == 101)
                    {
                        if (handler != null)
                        {
                            handler.sendEmptyMessage(XmppProcessHandler.WHAT_XMPP_NEED_DISCONNECT);
                        }
                    }
                    realListener.onProcessError(ErrorCode);
                }
            }
        }

        /**
         * Passing null stops all forwarding, while the proxy still updates the status and sends
         * auth results.
         */
        public void setRealListener(XmppListener realListener)
        {
            this.realListener = realListener;
        }
    }
}
