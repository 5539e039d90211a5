/*
 * Connects this device to the push message center through a PushManager and passes what it
 * receives on to SM through mHandler messages, broadcasts and DataStoreUtils. setupPushConnection
 * stores the server and credentials and connects. Once the link is up, pushServiceAvaiableProcess
 * asks for a token under app id "2003", and MyPushServiceCallback stores that token in mpushToken
 * and writes its ID to "RUNTIME_PUSHTOKEN_ID". Incoming messages reach parsePushMsg, which handles
 * only those carrying that same token ID and dispatches them by their "pushmsgcmd" property.
 * mpushToken is shared state: the callback writes it, and getPushToken, isNativePushAvailable and
 * parsePushMsg read it.
 */
package lte.trunk.tms.devauth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.push.PushCallback;
import lte.trunk.tms.api.push.PushManager;
import lte.trunk.tms.api.push.PushMsg;
import lte.trunk.tms.api.push.ReturnInfo;
import lte.trunk.tms.api.push.Token;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;

/**
 * 与liveWire消息中心的交互的类<BR>
 * 
 */
public class PushProxy
{
    private static final String TAG = "SM";

    /**
     * Used to build the PushManager, to send broadcasts and to build QoS for the server address.
     */
    private Context mContext;
    /**
     * 与SM的通信handler
     */
    private Handler mHandler;
    
    private PushManager mPushManager = null;
    
    /**
     * Set only by onTokenObtained for app id "2003" and cleared by onTokenReleased. While it is
     * null, parsePushMsg drops every message and isNativePushAvailable returns false.
     */
    public Token mpushToken = null;

    /**
     * LiveWire连接过程，已建立过PDP的服务器地址
     */
    private String mPushServer = null;
    /**
     * LiveWire连接过程，已建立过PDP的用户名
     */
    private String mPushUser = null;
    /**
     * LiveWire连接过程，已建立过PDP的密码
     */
    private String mPushPwd = null;
    /**
     * LiveWire连接过程，已建立过PDP的设备/用户
     */
    private boolean mIsBaseToken = false; // 缺省获取设备 token
    
    /**
     * {@code Description: 占线踢人踢出来的}
     */
    public static final String KICKOUT_TYPE_USER_DELETED = "4";
    /**
     * {@code Description: 管理员删除终端踢出来的}
     */
    public static final String KICKOUT_TYPE_DEVICE_DELETED = "5";
    
    /**
     * {@code Description: LiveWire配对成功以后，置位}
     */
    public boolean mPushPairMatch = false; 
      
    /**
     * The callback is registered under the same app id "2003" that requestToken uses and that
     * onTokenObtained matches, so token results come back to this instance.
     */
    public PushProxy(Context context, Handler handler)
    {
        mContext = context;
        mHandler = handler;

        mPushManager = new PushManager(mContext);
        
        mPushManager.addCallback("2003", new MyPushServiceCallback());
    }
    
    /**
     * 处理收到的Push消息，下发的消息格式中包含本手机的AppID、属性字段中包含Token等
     * 
     * @param pushmsg 消息中心下发的消息
     */
    private void parsePushMsg(PushMsg pushmsg)
    {
        MyLog.i(TAG, "Receive PUSH_MSG.");
        // Until a token has been obtained there is nothing to match incoming messages against, so
        // every message is ignored.
        if (null == mpushToken)
        {
            MyLog.i(TAG, "mtoken is null.");
            return;
        }
        
        if (null == pushmsg)
        {
            MyLog.i(TAG, "pushMsg is null.");
            return;
        }
        
        /**
         * 获取消息中心的Token ID
         */
        String token = pushmsg.getTokenId();
        if (null == token)
        {
            MyLog.i(TAG, "token in pushMsg is null.");
            return;
        }
        
        // Messages whose token ID differs from the one held here are dropped, so only messages
        // addressed to this token are acted on.
        if (!(mpushToken.getTokenID().equals(token)))
        {
            MyLog.i(TAG, "Push msg Token is not SM token.");
            return;
        }
        
        // A null or unknown command matches none of the branches below, because each comparison
        // calls equals on the constant, so the message has no effect.
        String pushMsgCmd = (String)pushmsg.getProperty("pushmsgcmd");
        
        if ("Kickout".equals(pushMsgCmd))
        {
            String kickouttype = (String)pushmsg.getProperty("KickOutType");
            if (null != kickouttype)
            {
                MyLog.i(TAG, "Push msg  is kick out msg: " + kickouttype);
                
                // The kick-out type string, such as KICKOUT_TYPE_USER_DELETED or
                // KICKOUT_TYPE_DEVICE_DELETED, is forwarded unchanged as msg.obj with what 19.
                Message msg = mHandler.obtainMessage(19);
                msg.obj = kickouttype;
                mHandler.sendMessage(msg);
            }
        }
        else if ("AASTokenInvalid".equals(pushMsgCmd))
        {
            String aasTokenType = (String)pushmsg.getProperty("AASTokenType");
            if (null != aasTokenType)
            {
                MyLog.i(TAG, "Push msg  is aastoken overdue msg: " + aasTokenType);
                
                // Type "0" is handled inside SM through message 8, and type "1" goes out as a
                // broadcast marked is_from_push. Any other value is only logged.
                if ("0".equals(aasTokenType))
                {
                    mHandler.sendEmptyMessage(8);
                }
                else if ("1".equals(aasTokenType))
                {
                    Intent intent = new Intent("lte.trunk.action.TOKEN_OVERDUE");
                    intent.putExtra("AASTokenType", "1");
                    intent.putExtra("is_from_push", true);
                    mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                }
            }
        }
        else if ("DownLoad".equals(pushMsgCmd))
        {
            String profilePara = (String)pushmsg.getProperty("para");
            if (null != profilePara)
            {
                // Only para "Profile" triggers the broadcast. It carries this device's token ID
                // and the message's taskid, which is null when the property is absent.
                if (profilePara.equals("Profile"))
                {
                    // 用户配置信息更新
                    MyLog.i(TAG, "Push msg is user pforile update msg.");
                    
                    Intent intent = new Intent("lte.trunk.action.PROFILE_REQUEST");
                    intent.putExtra("tokenid", token);
                    String taskid = (String)pushmsg.getProperty("taskid");
                    intent.putExtra("taskid", taskid);
                    
                    mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");
                }
            }
        }
        else if ("SecurePolicyChange".equals(pushMsgCmd))
        {
            String pwdPolicy = (String)pushmsg.getProperty("PasswordPolicy");
            MyLog.i(TAG, "Push msg is pwd policy change msg.");
            
            // The policy is stored as received, and it is null if the message has no
            // "PasswordPolicy" property.
            DataStoreUtils.setString("RUNTIME_KEY_PWD_POLICY", pwdPolicy);
        }
        else if ("AppAddressChange".equals(pushMsgCmd))
        {
        	MyLog.i(TAG, "Push msg is AppAddressChange.");
        }
        else if ("SolutionModeUpdate".equals(pushMsgCmd))
        {
            String solutionMode = (String)pushmsg.getProperty("SolutionMode");
            MyLog.i(TAG, "Push msg is SolutionModeUpdate: " + solutionMode);

            DataStoreUtils.saveSolutionMode(solutionMode);
        }
    }
    
    /**
     * 本地保存的Push Token ID
     * 
     * @return 本地保存的Push Token ID
     */
    public String getPushToken()
    {
        String token = null;
        if(mpushToken != null)
        {
            token = mpushToken.getTokenID();
        }
        return token;
    }

    public boolean isNativePushAvailable()
    {
        // Both are needed: a connected manager with no token yet still reports false.
        return (mPushManager.isConnected() && (mpushToken != null));
    }
    
    /**
     * The parameters are kept in fields because connect2PushServer reads them from there, and
     * disconnectPushConnection clears them again.
     */
    public void setupPushConnection(String pushServer, String pushuser, String pushpwd, boolean isBaseToken)
    {
        MyLog.i(TAG, "setupPushConnection, server" + SensitiveInfo.toSafeText(pushServer) 
                 + " pushuser=" + SensitiveInfo.toSafeText(pushuser));
        mPushServer = pushServer;
        mPushUser = pushuser;
        mPushPwd = pushpwd;
        mIsBaseToken = isBaseToken;

        connect2PushServer();
    }

    public void pushServiceAvaiableProcess()
    {
        // A token is requested only while connected, but mPushPairMatch is set to true either way.
        if (checkPushManagerStatus())
        {
            mPushManager.requestToken("2003");
        } 
        mPushPairMatch = true;   
    }
    
    /**
     * 按 "地址:端口" 格式解析服务器地址并连接消息中心
     */
    private void connect2PushServer()
    {
        if (TextUtils.isEmpty(mPushServer))
        {
            MyLog.e(TAG, "connect2PushServer fail, mPushServer is null");
            return;
        }
        
        // For example, "pushhost:443" gives host "pushhost" in pushServerPara[0] and port 443 in
        // pushServerPara[1].
        String[] pushServerPara = mPushServer.split(":");
        if(TextUtils.isEmpty(pushServerPara[0]))
        {
        	MyLog.e(TAG, "pushserver ip is null!");
        	return;
        }
        
        // Clears the stored token ID before connecting, so the value read from
        // "RUNTIME_PUSHTOKEN_ID" stays null until onTokenObtained writes the new one.
        DataStoreUtils.setString("RUNTIME_PUSHTOKEN_ID", null);    
        
        // QoS is built with argument 2 for the full "host:port" string before the connection
        // request is sent.
        NetHelper.buildQoS(mContext, 2, mPushServer);
        
        Bundle config = new Bundle();
        config.putString("pushserver", pushServerPara[0]);
        int port = Integer.parseInt(pushServerPara[1]);
        config.putInt("pushport", port);
        config.putString("username",mPushUser);
        config.putString("usertoken",mPushPwd);
        config.putBoolean("basetoken",mIsBaseToken);
        
        mPushManager.connectToServer(config); 
        
        // 获取设备token可以异步执行
        if (false == mIsBaseToken) 
        {
            return ;
        }
         // 同步返回，UI响应等待，不做异常的事情
        mHandler.sendEmptyMessage(20);
    }
    
    /**
     * 检查PushManager与服务器的连接状态
     * 
     * @return false 连接断开，需要先连接LiveWire
     */
    private boolean checkPushManagerStatus()
    {
        // If the manager is missing, it is recreated and the callback is registered again so that
        // token results still arrive here.
        if (null == mPushManager)
        {
            MyLog.i(TAG, "new PushManager.");
            mPushManager = new PushManager(mContext);
            if (null == mPushManager)
            {
                MyLog.i(TAG, "mPushManager is null.");
                return false;
            }

            mPushManager.addCallback("2003", new MyPushServiceCallback());
        }
        
        if (false == mPushManager.isConnected())
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    public boolean isConnected()
    {
        return mPushManager.isConnected();
    }

    /**
     * Only the stored parameters are cleared here. mpushToken and "RUNTIME_PUSHTOKEN_ID" are
     * cleared only when onTokenReleased runs.
     */
    public void disconnectPushConnection()
    {
        MyLog.i(TAG, "disconnectPushConnection!");
        
        // 置位后，不再重连
        mPushServer = null;
        mPushUser = null;
        mPushPwd = null;
        mIsBaseToken = false;

        //即使没有成功配对也需要尝试解链路
        if (true == mPushManager.isConnected())
        {
            mPushManager.disConnectToServer();
        }
        
    }

    /**
     * 用于PushManager中获取Token的回调处理
     */
    class MyPushServiceCallback extends PushCallback
    { 
        /**
         * A null token sends message 18. A token for another app id is ignored without any
         * message. A "2003" token is stored, its ID is written to DataStoreUtils, and message 16
         * is sent.
         */
        @Override
        public void onTokenObtained(Token token)   
        {
            MyLog.i(TAG, "enter onTokenObtained");
            if (null == token)
            {
                MyLog.e(TAG, "onTokenObtained token is null. relogin after 3s");
                
                mHandler.sendEmptyMessage(18); 
            }
            else if ("2003".equalsIgnoreCase(token.getAppId()))
            {
                mpushToken = token;
               
                DataStoreUtils.setString("RUNTIME_PUSHTOKEN_ID", mpushToken.getTokenID());
                
                MyLog.i(TAG, "Get token appID = "+token.getAppId());
               
                mHandler.sendEmptyMessage(16); 
            }
            
        }
        
        @Override
        public void onTokenReleased(ReturnInfo returninfo)
        {
            MyLog.i(TAG, "enter onTokenReleased");
            // Clears both the persisted ID and the field, so later push messages are dropped by
            // parsePushMsg.
            DataStoreUtils.setString("RUNTIME_PUSHTOKEN_ID", null);

            mpushToken = null;
        }

        @Override
        public void processMessage(PushMsg pushmsg)
        { 
            parsePushMsg(pushmsg);
        }
    }
    
}
