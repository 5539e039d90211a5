/*
 * Client-side proxy that forwards XMPP requests to the service registered as XmppManager.SVC_NAME.
 * Each method first rejects empty IDs or null arguments, then fetches the binder from the base
 * class and returns null or false if none is held. It then casts the binder with
 * IXmppService.Stub.asInterface and makes the remote call. A DeadObjectException or
 * NullPointerException leads to bindService so a later call can reach a fresh service. Other
 * exceptions are only logged, and the method returns its failure value, except where noted.
 */
package lte.trunk.tapp.sdk.xmpp;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;

/**
 * ServiceProxy for xmppsvc client calls.
 */
public class XmppServiceProxy extends BaseServiceProxy
{
    /**
     * 日志标识 .
     */
    protected static String TAG = XmppManager.TAG;

    /**
     * Ctor of xmpp service proxy instance.
     * 
     * @param context
     *            Context instance from ServiceConnectionProxy
     * @param serviceConnectionListener
     *            Service connection listener
     */
    public XmppServiceProxy(Context context, IMessageListener serviceConnectionListener)
    {
        // Hands the base class the service name XmppManager.SVC_NAME; XmppManager passes a null
        // connection listener here.
        super(context, XmppManager.SVC_NAME, serviceConnectionListener);
    }

    /**
     * 日志标识.
     */
    @Override
    protected String getTag()
    {
        // TAG is protected static and not final, so any reassignment changes the tag for every
        // instance.
        return TAG;
    }

    /**
     * 获取msgMgr对象.
     */
    @Override
    protected IMessageManager getMsgMgr() throws RemoteException
    {
        // Returns null instead of throwing when no binder is held, so callers of getMsgMgr must
        // handle null.
        if (null == getService())
        {
            return null;
        }
        
        if (null == IXmppService.Stub.asInterface(getService()))
        {
            return null;
        }
        
        // A RemoteException from getMessageMgr is not caught here and propagates as the signature
        // declares.
        return IXmppService.Stub.asInterface(getService()).getMessageMgr();
    }

    /**
     * 创建连接.
     * 
     * @param xmppHost
     *            XMPP服务器IP地址
     * @param xmppPort
     *            XMPP服务器端口号
     * @param userName
     *            用户名
     * @param passWord
     *            密码
     * @return 连接ID
     */
    public String createConnection(String xmppHost, int xmppPort, String userName, String passWord)
    {
        // Null or empty host, user name or password ends the call before any binder traffic. The
        // port is not checked, so 0 or a negative value reaches the service as given.
        if (TextUtils.isEmpty(xmppHost) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord))
        {
            MyLog.i(TAG, "xmppHost|userName|password is null,return null");
            return null;
        }
        // Stays null when a caught exception skips the assignment, so null covers bad input, no
        // service and a failed remote call alike.
        String connectionId = null;

        try
        {
            // Host and port are masked with LogUtils.toSafeText (the port is first turned into a
            // string by appending ""), and the password is not logged.
            MyLog.d(TAG,
                    "createConnection xmppHost:" + LogUtils.toSafeText(xmppHost) + "xmppPort:"
                            + LogUtils.toSafeText(xmppPort + ""));
            if (null == getService())
            {
                MyLog.e(TAG, "createConnection fail, xmpp service is null");
                return null;
            }
            // The returned ID is the handle that every other method here takes as connectionId or
            // connId.
            connectionId = IXmppService.Stub.asInterface(getService()).createConnection(xmppHost, xmppPort, userName,
                    passWord);
        }
        catch (DeadObjectException ex)
        {
            // The remote process has died; bindService starts a rebind so later calls can succeed,
            // while this call still returns null.
            MyLog.e(TAG, "createConnection exception ", ex);
            bindService();
        }
        catch (NullPointerException e)
        {
            // A NullPointerException is handled like a dead service and also triggers a rebind.
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            // Any other exception, including a plain RemoteException, is only logged and no rebind
            // is attempted.
            MyLog.e(TAG, "createConnection exception", e);
        }

        return connectionId;
    }

    /**
     * 创建连接 .<br>
     * 
     * @param xmppHost
     *            XMPP服务器IP地址
     * @param xmppPort
     *            XMPP服务器端口号
     * @param userName
     *            用户名
     * @param passWord
     *            密码
     * @param isTokenMode
     *            是否使用Token模式
     * @return 连接ID
     */
    public String createConnection(String xmppHost, int xmppPort, String userName, String passWord, boolean isTokenMode)
    {
        // Same argument checks as the four-argument overload; isTokenMode is a primitive and needs
        // no check.
        if (TextUtils.isEmpty(xmppHost) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord))
        {
            MyLog.i(TAG, "xmppHost|userName|password is null,return null");
            return null;
        }
        String connectionId = null;

        try
        {
            // Unlike the host and port, isTokenMode is logged unmasked.
            MyLog.d(TAG,
                    "createConnection xmppHost:" + LogUtils.toSafeText(xmppHost) + " ,xmppPort:"
                            + LogUtils.toSafeText(xmppPort + "") + " ,isTokenMode: " + isTokenMode);
            if (null == getService())
            {
                MyLog.e(TAG, "createConnection fail, xmpp service is null");
                return null;
            }
            // Goes to createConnectionEx, which carries the token-mode flag, instead of
            // createConnection. Error handling is identical to the other overload.
            connectionId = IXmppService.Stub.asInterface(getService()).createConnectionEx(xmppHost, xmppPort, userName,
                    passWord, isTokenMode);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "createConnection exception ", ex);
            bindService();
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "createConnection exception", e);
        }

        return connectionId;
    }

    /**
     * 重置用户信息.
     * 
     * @param connectionId
     *            连接ID
     * @param userName
     *            用户名
     * @param passWord
     *            密码
     */
    public void resetUserInfo(String connectionId, String userName, String passWord)
    {
        // Only connectionId is checked; a null or empty user name or password is forwarded to the
        // service unchanged.
        if (TextUtils.isEmpty(connectionId))
        {
            MyLog.i(TAG, "connectionId is null,return");
            return;
        }
        try
        {
            // The connection ID is logged in clear, the user name masked, and the password not at
            // all.
            MyLog.d(TAG, "resetUserInfo connectionId:" + connectionId + " userName:" + LogUtils.toSafeText(userName));
            if (null == getService())
            {
                MyLog.e(TAG, "resetUserInfo fail, xmpp service is null");
                return;
            }
            // The method returns nothing, so callers cannot tell whether the reset reached the
            // service.
            IXmppService.Stub.asInterface(getService()).resetUserInfo(connectionId, userName, passWord);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "resetUserInfo exception ", ex);
            bindService();
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "resetUserInfo exception", e);
        }
    }

    /**
     * 连接服务器.
     * 
     * @param connectionId
     *            连接ID
     * @param userId
     *            用户ID
     * @return flag false:参数为空或服务不可用 true:已发起连接
     */
    public boolean connect(String connectionId, String userId)
    {
        // Both IDs are required. For example, connect("c1", "") returns false without touching the
        // service.
        if (TextUtils.isEmpty(connectionId) || TextUtils.isEmpty(userId))
        {
            MyLog.i(TAG, "connectionId|userId is null,return false");
            return false;
        }
        try
        {
            MyLog.d(TAG, "connect connectionId:" + connectionId);
            // After the argument checks, this is the only path that returns false.
            if (null == getService())
            {
                MyLog.e(TAG, "connect fail, xmpp service is null");
                return false;
            }
            // The service's connect returns nothing here, so its outcome is not known at this
            // point.
            IXmppService.Stub.asInterface(getService()).connect(connectionId, userId);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "connect exception " + ex.toString());
            bindService();
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "connect exception", e);
        }

        // Reached both after a normal call and after any caught exception. So true only means the
        // arguments were non-empty and a binder was present, not that the link is up; query
        // isLinkAvaliable for that.
        return true;
    }

    /**
     * 断开连接.
     * 
     * @param connectionId
     *            连接ID
     * @param userId
     *            用户ID
     * @return flag true:已发起断开 false:参数为空或服务不可用
     */
    public boolean disconnect(String connectionId, String userId)
    {
        // Same rule as connect: both connectionId and userId must be non-empty.
        if (TextUtils.isEmpty(connectionId) || TextUtils.isEmpty(userId))
        {
            MyLog.i(TAG, "connectionId|userId is null,return false");
            return false;
        }
        try
        {
            MyLog.d(TAG, "disconnect connectionId:" + connectionId);
            if (null == getService())
            {
                MyLog.e(TAG, "disconnect fail, xmpp service is null");
                return false;
            }
            IXmppService.Stub.asInterface(getService()).disconnect(connectionId, userId);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "disconnect exception " + ex.toString());
            bindService();
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "disconnect exception", e);
        }

        // As in connect, true is returned even when the remote call threw and was caught.
        return true;
    }

    /**
     * 发送消息.
     * 
     * @param connectionId
     *            连接ID
     * @param message
     *            长连接消息
     * @return flag 发送消息是否成功 true：发送Messagee成功 false：发送Message失败
     */
    public boolean sendMessage(String connectionId, XmppPacket message)
    {
        // Checked before message, so a call with both missing logs only the connectionId line.
        if (TextUtils.isEmpty(connectionId))
        {
            MyLog.i(TAG, "connectionId is null,return false");
            return false;
        }

        if (message == null)
        {
            MyLog.i(TAG, "message is null,return false");
            return false;
        }
        try
        {
            MyLog.d(TAG, "sendMessage connectionId:" + connectionId);
            if (null == getService())
            {
                MyLog.e(TAG, "sendMessage fail, xmpp service is null");
                return false;
            }
            // The boolean comes straight from the service. Every other path, including each caught
            // exception, falls through to the false at the end.
            return IXmppService.Stub.asInterface(getService()).sendMessage(connectionId, message);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "sendMessage exception " + ex.toString());
            bindService();
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "sendMessage exception", e);
        }
        // Reached only after a caught exception.
        return false;
    }

    /**
     * 发送 IQ 类型的 XMPP 消息.
     * 
     * @param connectionId
     *            连接ID
     * @param message
     *            长连接消息
     * @return XMPP 响应消息
     */
    public XmppPacket sendIQMessage(String connectionId, XmppPacket message)
    {
        // Returns null rather than false on bad input, matching the packet return type.
        if (TextUtils.isEmpty(connectionId))
        {
            MyLog.i(TAG, "connectionId is null,return null");
            return null;
        }

        if (message == null)
        {
            MyLog.i(TAG, "message is null,return null");
            return null;
        }
        try
        {
            // The log text and the service-null message reuse the sendMessage wording, so IQ sends
            // and plain sends look the same in the log.
            MyLog.d(TAG, "sendMessage connectionId:" + connectionId);
            if (null == getService())
            {
                MyLog.e(TAG, "sendMessage fail, xmpp service is null");
                return null;
            }
            // The service's reply packet is passed back as is; every failure path in this method
            // yields null instead.
            return IXmppService.Stub.asInterface(getService()).sendIQMessage(connectionId, message);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "sendMessage exception " + ex.toString());
            bindService();
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "sendMessage exception", e);
        }
        // Null here means the remote call threw. Callers cannot tell it apart from bad input or a
        // missing service.
        return null;
    }

    /**
     * 注册XMPP消息回调接口 .
     * 
     * @param connectionId
     *            连接ID
     * @param listener
     *            实现接口XmppListener的回调类
     */
    public void addListener(String connectionId, XmppListener listener)
    {
        // Empty connection ID and null listener are both silently ignored apart from a log line,
        // since the method returns nothing.
        if (TextUtils.isEmpty(connectionId))
        {
            MyLog.i(TAG, "connectionId is null,return");
            return;
        }
        if (listener == null)
        {
            MyLog.i(TAG, "listener is null,return");
            return;
        }
        try
        {
            // 注册消息回调接口
            MyLog.d(TAG, "addListener connectionId:" + connectionId);
            if (null == getService())
            {
                MyLog.e(TAG, "addListener fail, xmpp service is null");
                return;
            }
            // XmppListener is itself an IXmppListener.Stub binder, so the service can call
            // processPacket, processState and processError back across processes. Keep the
            // instance so it can later be passed to removeListener.
            IXmppService.Stub.asInterface(getService()).addListener(connectionId, listener);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "addListener exception " + ex.toString());
            bindService();
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "addListener exception", e);
        }

    }

    /**
     * 移除Listener.
     * 
     * @param connectionId
     *            连接ID
     * @param listener
     *            实现接口XmppListener的回调类
     */
    public void removeListener(String connectionId, XmppListener listener)
    {
        // Same guards as addListener: an empty ID or a null listener returns without contacting
        // the service.
        if (TextUtils.isEmpty(connectionId))
        {
            MyLog.i(TAG, "connectionId is null,return");
            return;
        }
        if (listener == null)
        {
            MyLog.i(TAG, "listener is null,return");
            return;
        }
        try
        {
            MyLog.d(TAG, "removeListener connectionId:" + connectionId);
            if (null == getService())
            {
                MyLog.e(TAG, "removeListener fail, xmpp service is null");
                return;
            }
            // Sends the listener binder back to the service so it can drop the registration made
            // by addListener.
            IXmppService.Stub.asInterface(getService()).removeListener(connectionId, listener);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "removeListener exception " + ex.toString());
            bindService();
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "removeListener exception", e);
        }

    }

    /**
     * 链路是否连接.
     * 
     * @param connectionId
     *            连接ID
     * @return 链路是否连接 true:可用 false:不可用
     */
    public boolean isLinkAvaliable(String connectionId)
    {
        if (TextUtils.isEmpty(connectionId))
        {
            MyLog.i(TAG, "connectionId is null,return false");
            return false;
        }
        try
        {
            MyLog.d(TAG, "isLinkAvaliable connectionId:" + connectionId);
            if (null == getService())
            {
                MyLog.e(TAG, "isLinkAvaliable fail, xmpp service is null");
                return false;
            }
            // The inner try catches only NullPointerException around the remote call. It rebinds
            // and returns false at once, so that case never reaches the outer handlers.
            try
            {
                return IXmppService.Stub.asInterface(getService()).isLinkAvaliable(connectionId);
            }
            catch (NullPointerException e)
            {
                MyLog.e(TAG, "refused", e);
                bindService();
                return false;
            }
        }
        catch (DeadObjectException ex)
        {
            // The outer handlers cover a dead service, which rebinds, and every other exception,
            // which is only logged. Both then return the false below.
            MyLog.e(TAG, "isLinkAvaliable exception " + ex.toString());
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "isLinkAvaliable exception", e);
        }

        // Reached only after an outer catch, so false here stands for an unknown link state as
        // well as a link that is down.
        return false;
    }

    /**
     * 获取连接的From信息.<br>
     * 
     * @param connId
     *            连接Id
     * @return From信息
     */
    public String getFrom(String connId)
    {
        if (TextUtils.isEmpty(connId))
        {
            MyLog.i(TAG, "connectionId is null,return null");
            return null;
        }

        // Unlike the other methods, the binder is not null-checked before the cast. asInterface
        // returns null for a null binder, so the check that follows covers both a missing service
        // and a failed cast.
        IXmppService xmppService;
        try
        {
            MyLog.d(TAG, "getFrom connectionId:" + connId);
            xmppService = IXmppService.Stub.asInterface(getService());
            if (null == xmppService)
            {
                MyLog.e(TAG, "xmpp service is null");
                return null;
            }
            // Only RemoteException and its subclass DeadObjectException are caught below. A
            // NullPointerException or other runtime exception from this call reaches the caller
            // instead of triggering a rebind.
            return xmppService.getFrom(connId);
        }
        catch (DeadObjectException ex)
        {
            // DeadObjectException extends RemoteException, so it has to be caught first; only this
            // case starts a rebind.
            MyLog.e(TAG, "getFrom exception " + ex.toString());
            bindService();
        }
        catch (RemoteException e)
        {
            // A plain RemoteException is logged without a rebind, and the method returns null.
            MyLog.e(TAG, "getFrom exception", e);
        }
        // Reached only after a caught RemoteException of either kind.
        return null;
    }

}
