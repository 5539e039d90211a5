/*
 * Routes location messages over SIP. Outgoing messages go to a shared SipMessageSender bound to
 * this router. Control messages from the data-center agent arrive on an internal Handler, and tapp
 * broadcasts arrive on a registered receiver. The handler dispatches four message codes to the
 * connect, credential-reset, disconnect and id-reset operations; here those bodies do nothing,
 * except that disconnect returns true. The receiver tells login and logout actions apart, and both
 * branches are empty.
 */
package lte.trunk.tapp.lbs.gismessage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import lte.trunk.tapp.lbs.gismessage.MessageDataCenterAgent;
import lte.trunk.tapp.lbs.gismessage.sender.IMessageSender;
import lte.trunk.tapp.lbs.gismessage.sender.SipMessageSender;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.xmpp.XmppListener;

public class SipReceiveRouter extends ReceiveRouter
{
    // tag
    private final String TAG = "SipReceiveRouter";
    
    private final Handler handler;
    
    private XmppListener lbsListener;
    
    private IMessageSender messageSender;
    
    private MessageDataCenterAgent dca;
    
    private IMessageCallBack messageCallBack;
    
    // 常量定义
    private static final String XMPP_USER_ID = "Lbs";
    
    /**
     * The handler is created before the agent because the agent is constructed with it. Handler's
     * no-argument constructor binds to the calling thread's Looper, so this constructor must run
     * on a thread that has one.
     */
    public SipReceiveRouter(IMessageCallBack messageCallBack)
    {
        handler = new SipReceiveHandler();
        dca = new MessageDataCenterAgent(handler);
        messageSender = SipMessageSender.getInstance(this);
        SipRouterReceiver receiver = new SipRouterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN");
        filter.addAction("lte.trunk.action.tapp.USER_LOGOUT");
        filter.addAction("lte.trunk.tapp.action.XMPP_AVAILABLE");
        // Registering with a permission string means only broadcasters that hold that permission
        // can deliver these actions.
        RuntimeEnv.appContext.registerReceiver(receiver,
                filter,
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST",
                null);
    }
    
    @Override
    public int sendMsg(ELbsMsg msg, Intent intent)
    {
        // The return value is whatever the sender reports; this router adds nothing to it.
        return messageSender.sendMessage(msg, intent);
        
    }
    
    @Override
    public void connectAsync()
    {
        
    }
    @Override
    public void connectAsyncSucess()
    {
        
    }
    
    private class SipReceiveHandler extends Handler
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            MyLog.w(TAG, "LbsServiceHandler, msg.what=" + msg.what);
            Bundle bundle = msg.getData();
            switch (msg.what)
            {
                //登录成功
                case 1007:
                    connectAsync();
                    break;
                // 更新连接用户信息
                case 1009:
                    // pwd may be null and is passed on unchanged; only a null tun stops
                    // processing.
                    String tun = bundle.getString("tun");
                    String pwd = bundle.getString("pwd");
                    
                    if (tun == null)
                    {
                        MyLog.e(TAG, "LbsServiceHandler.handleMessage,tun is null.");
                        // Returning here skips super.handleMessage for this message, unlike the
                        // other cases.
                        return;
                    }
                    
                    MyLog.i(TAG, "handler receive extra-data: tun=" + Utils.toSafeText(tun));
                    resetConnectUserinfo(tun, pwd);
                    break;
                
                // 关闭连接
                case 1010:
                    disconnect();
                    
                    break;
                
                // 重置connectionId
                case 1014:
                    
                    resetConnectionId();
                    
                    break;
                
                default:
                    break;
            }
            
            // Runs after the switch, so every code, including unknown ones, also reaches the base
            // Handler, except a 1009 message whose tun is null.
            super.handleMessage(msg);
        }
        
    }
    
    private class SipRouterReceiver extends BroadcastReceiver
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
            {
                MyLog.e(TAG, "LbsServiceReceiver.onReceive, intent is null");
                return;
            }
            
            String intentAction = intent.getAction();
            MyLog.i(TAG, "LbsServiceReceiver, intent=" + intent);
            
            if (intentAction == null)
            {
                MyLog.e(TAG, "LbsServiceReceiver.onReceive(),  intentAction is null");
                return;
            }
            // Only login and logout are told apart. The two other registered actions, data-center
            // availability and XMPP availability, reach the last branch and are logged at error
            // level.
            if ("lte.trunk.action.tapp.USER_LOGIN".equals(intentAction))
            {
                
            }
            else if ("lte.trunk.action.tapp.USER_LOGOUT".equals(intentAction))
            {
                
            }
            else
            {
                MyLog.e(TAG, "unknown ReceiveBroadcast, intent=" + intent);
            }
        }
    }
    
    @Override
    public void resetConnectUserinfo(String tun, String pwd)
    {
        
    }
    
    @Override
    public void resetConnectionId()
    {
        
    }
    
    @Override
    public boolean disconnect()
    {
        // Reports success without closing anything, so the 1010 message has no effect beyond this
        // call.
        return true;
        
    }

    
}
