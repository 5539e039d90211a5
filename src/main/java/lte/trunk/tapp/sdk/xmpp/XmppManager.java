package lte.trunk.tapp.sdk.xmpp;

import android.content.Context;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.IDeathRecipient;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;

/**
 * Xmpp对外管理类.<br>
 */
public class XmppManager
{
    /**
     * 日志标识.<br>
     */
    public static final String TAG = "XMPP";

    /**
     * XMPP链路可用.<br>
     */
    public static final int XMPP_LINK_AVAILABLE = 1;

    /**
     * XMPP链路不可用.<br>
     */
    public static final int XMPP_LINK_UNAVAILABLE = 0;

    /**
     * XMPP主动断链成功.<br>
     */
    public static final int XMPP_DISCONNECT_SUCCESS = 3;

    /**
     * 三次ping无响应.<br>
     */
    public static final int PING_THREETIMES_NORESPONSE = 2;

    /**
     * 密码错误.<br>
     */
    public static final int ERROR_LOGIN_PASSWORD = 100;

    /**
     * 账号被锁定.<br>
     */
    public static final int ERROR_LOGIN_LOCKED = 101;

    /**
     * 连接断开.<br>
     */
    public static final int ERROR_CONNECT_NET = 200;

    /**
     * 捕获的其他异常.<br>
     */
    public static final int ERROR_OTHER = 999;

    /**
     * 监听链路连接状态广播.<br>
     */
    public static final String ACTION_XMPP_AVAILABLE = "lte.trunk.tapp.action.XMPP_AVAILABLE";

    /**
     * xmpp离线消息标记.
     */
    public static final String OFFMSG = ":OFFMSG";

    /**
     * eApp连接 XMPP服务器端口号.
     */
    public static final int XMPP_EAPP_CONNECT_PORT = 5222;

    /**
     * XMPP Service Name.<br>
     */
    public static final String SVC_NAME = "xmppsvc";

    private XmppServiceProxy mServiceProxy;

    private Context mContext;

    /**
     * 构造函数.
     * 
     * @param context
     *            Context
     */
    public XmppManager(Context context)
    {
        this.mContext = context;
        // No service-connection listener is registered. isAvailable and linkToDeath are the only
        // ways this class exposes the binding state.
        mServiceProxy = new XmppServiceProxy(mContext, null);
    }

    /**
     * 创建连接.
     * 
     * @param host
     *            服务号
     * @param port
     *            端口号
     * @param userName
     *            用户名
     * @param passWord
     *            密码
     * @return 连接ID
     */
    public String createConnection(String host, int port, String userName, String passWord)
    {
        // Returns null when host, user name or password is empty, when the service is unbound, or
        // when the remote call fails.
        return mServiceProxy.createConnection(host, port, userName, passWord);
    }

    /**
     * 创建连接.
     * 
     * @param host
     *            服务号
     * @param port
     *            端口号
     * @param userName
     *            用户名
     * @param passWord
     *            密码
     * @param isTokenMode
     *            是否使用Token模式
     * @return 连接ID
     */
    public String createConnection(String host, int port, String userName, String passWord, boolean isTokenMode)
    {
        return mServiceProxy.createConnection(host, port, userName, passWord, isTokenMode);
    }

    /**
     * 重置用户信息.<br>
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
        mServiceProxy.resetUserInfo(connectionId, userName, passWord);
    }

    /**
     * 连接服务器.
     * 
     * @param connectionId
     *            连接ID
     * @param userId
     *            用户ID
     * @return flag true:已发起连接 false:参数为空或服务不可用
     */
    public boolean connect(String connectionId, String userId)
    {
        // True only means the request passed the proxy's argument and service checks. It does not
        // report that the link came up.
        return mServiceProxy.connect(connectionId, userId);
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
        return mServiceProxy.disconnect(connectionId, userId);
    }

    /**
     * 发送XMPP消息.
     * 
     * @param connectionId
     *            连接ID
     * @param message
     *            长连接消息
     * @return flag true:发送Message成功 false:发送Message失败
     */
    public boolean sendMessage(String connectionId, XmppPacket message)
    {
        return mServiceProxy.sendMessage(connectionId, message);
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
        return mServiceProxy.sendIQMessage(connectionId, message);
    }

    /**
     * 注册XMPP消息回调接口.
     * 
     * @param connectionId
     *            连接ID
     * @param listener
     *            实现接口XmppListener的回调类
     */
    public void addListener(String connectionId, XmppListener listener)
    {
        mServiceProxy.addListener(connectionId, listener);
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
        mServiceProxy.removeListener(connectionId, listener);
    }

    /**
     * 链路是否连接.
     * 
     * @param connectionId
     *            连接ID
     * @return flag 链路是否连接 true:可用 false:不可用
     */
    public boolean isLinkAvaliable(String connectionId)
    {
        return mServiceProxy.isLinkAvaliable(connectionId);
    }

    /**
     * 判断Xmpp Service是否可用.
     * 
     * @return true 可用 false 不可用
     */
    public boolean isAvailable()
    {
        // This reports whether the proxy holds the xmppsvc binder, not whether any XMPP link is
        // up. Use isLinkAvaliable for one connection's link.
        return mServiceProxy.isConnected();
    }

    /**
     * Register a notification to be called when the process hosting this object has
     * died.<br>
     * 
     * @param recipient
     *            an interface that receives a callback when the process hosting
     *            target has died
     */
    public void linkToDeath(IDeathRecipient recipient)
    {
        mServiceProxy.linkToDeath(recipient);
    }

    /**
     * 日志打印时屏蔽掉消息内容MsgText标签内的信息.<br>
     * 
     * @param sb
     *            日志内容字符串
     * @return 屏蔽密文的日志内容字符串
     */
    public static final String coverPrint(String sb)
    {
        String s = sb;
        // Splits on the opening tag only. Example:
        // "a<property>MsgText=x</property><property>b</property>" splits into ["a",
        // "MsgText=x</property>", "b</property>"]. It is rebuilt as
        // "a<property>***MsgTextBeCovered***</property><property>b</property>". A trailing
        // "<property>" adds no element, because split drops trailing empty strings.
        String[] temp = s.split("<property>");
        if (temp == null)
        {
            MyLog.w(TAG, "coverPrint wrong.");
            return null;
        }
        else if (temp.length > 1)
        {
            s = temp[0];
            for (int i = 1; i < temp.length; i++)
            {
                // A segment containing MsgText is replaced whole, including any text after its
                // closing tag. Every other segment gets its split-off opening tag back.
                if (temp[i].contains("MsgText"))
                    s = s + "<property>***MsgTextBeCovered***</property>";
                else
                    s = s + "<property>" + temp[i];
            }
        }
        else
        {
            // With no <property> tag, text that mentions MsgText is not printed at all. Null is
            // returned rather than a partly masked string.
            if (temp[0].contains("MsgText"))
            {
                s = null;
                MyLog.w(TAG, "str couldnot print.");
            }
        }

        return s;
    }

    /**
     * 获取连接的From信息.<br>
     * 
     * @param connId
     *            连接ID
     * @return String From信息
     */
    public String getFrom(String connId)
    {
        return mServiceProxy.getFrom(connId);
    }
}
