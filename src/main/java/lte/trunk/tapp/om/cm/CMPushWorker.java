/*
 * Obtains a push token for app id "2001" from the push service and passes matching push messages
 * to CMPushExecutor. CMService delivers broadcasts to work; depending on the version from
 * VersionUtil and the login state, it posts a delayed FIRST_REQUEST_TOKEN message, and mHandler
 * then builds the PushManager and calls requestToken. The token arrives later in
 * MyPushServiceCallback.onTokenObtained, which stores it in mToken and gives it to CMHttpSession;
 * an empty token id schedules another request 15 minutes later. On logout or destroy,
 * deRegisterApp sends an unregister HTTP request, and CMPostListener releases the token when that
 * task's result arrives. mToken is the shared state that decides whether deregistration runs and
 * whether push messages are handled.
 */
package lte.trunk.tapp.om.cm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import lte.trunk.tapp.om.common.OmCommonUtils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.https.task.HttpUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.push.PushCallback;
import lte.trunk.tms.api.push.PushManager;
import lte.trunk.tms.api.push.PushMsg;
import lte.trunk.tms.api.push.ReturnInfo;
import lte.trunk.tms.api.push.Token;
import lte.trunk.tms.api.sm.SMManager;

/**
 * 通过push服务获取token并处理推送消息
 * 
 */
public class CMPushWorker extends CMWorker
{
	private static final String TAG = "CM";
		
	private static final int REPEAT_REQUEST_TOKEN = 1;
	
	private static final int FIRST_REQUEST_TOKEN = 2;
	
	/**
	 * 15 * 60 * 1000 = 900000 ms, the wait before asking again after a token came back with an
	 * empty id.
	 */
	private static final long REPEAT_REQUEST_TOKEN_PERIOD = 15 * 60 * 1000;
	
	/**
	 * 5 * 1000 = 5000 ms, the wait before the first token request after push becomes available or
	 * the user logs in.
	 */
	private static final long FIRST_REQUEST_TOKEN_DELAY_PERIOD = 5 * 1000;
	
	/**
	 * isMyDuty accepts only these four actions. CMService also registers XMPP and pull-work
	 * actions, and this worker ignores them.
	 */
	public static final String[] MY_DUTY_ACTION_LIST = 
		{
			"lte.trunk.action.PUSH_SERVICE_AVAILABLE",
			"lte.trunk.action.tapp.USER_LOGIN",
			"lte.trunk.action.tapp.USER_LOGOUT",
			"lte.trunk.action.TOKEN_UPDATE"
		};
	
	private PushManager mPushMgr = null;
	
	/**
	 * Set by onTokenObtained and cleared by a successful releaseToken or by onTokenReleased. While
	 * it is null, logout and onDestroy skip deregistration and processMessage drops messages.
	 */
	private Token mToken = null;
	
	/**
	 * Created once in the constructor. The no-argument Handler binds to the looper of the thread
	 * that builds this worker.
	 */
	private Handler mHandler = null;	
	
	private Context context;
		
	public CMPushWorker(Context context)
	{		
		super();
		this.context = context;	
		initHandler();
	}
	
	/**
	 * Creates the manager and registers the callback only once. Later calls return the same
	 * instance until requestToken sets mPushMgr to null after a failed request.
	 */
	private PushManager getPushManager()
	{
        if (mPushMgr == null)
        {
            mPushMgr = new PushManager(context);
            mPushMgr.addCallback("2001", new MyPushServiceCallback());
            MyLog.i(TAG,"addCallback");
        }
        return mPushMgr;
	}
	
	public void work(Intent intent)
	{
		String action = intent.getAction();
		if ("lte.trunk.action.PUSH_SERVICE_AVAILABLE".equals(action))
		{				
			VersionUtil.ProductVersion ver = VersionUtil.getEAppVersion();
			if(null == ver)
			{
				MyLog.i(TAG,"network ver is null");
			}
			/*版本为300时，在收到push可用之后请求token*/
			else if (ver.compareVersion(300) == 0)
			{			
				// 如果服务可用，5秒之后向push服务请求token
				mHandler.sendEmptyMessageDelayed(FIRST_REQUEST_TOKEN, FIRST_REQUEST_TOKEN_DELAY_PERIOD);
			}
			
		}
		else if ("lte.trunk.action.tapp.USER_LOGOUT".equals(action))
		{
			// Cancels a token request that is still pending, so no token is asked for after
			// logout.
			if (mHandler.hasMessages(FIRST_REQUEST_TOKEN))
			{
				mHandler.removeMessages(FIRST_REQUEST_TOKEN);
			}
			
			String userDN = intent.getStringExtra("userISDN");
			// Deregistration runs only while a token is held. A kickOutType of "1" skips it, and
			// mToken then stays set.
			if(null != mToken)
			{
				/*踢下线类型为"1"时不去注册*/
				String kickOutType = intent.getStringExtra("kickOutType");
				if(!"1".equals(kickOutType)){
					deRegisterApp(userDN);
				}
			}
		
		}
		else if ("lte.trunk.action.tapp.USER_LOGIN".equals(action))
		{
			// Set before the login mode is checked, so it happens for every login broadcast.
			CMHttpSession.setmIsNeedPull(true);
			int loginMode = intent.getIntExtra("loginMode", 1);
			MyLog.i(TAG,"login mode="+loginMode);
			// A missing extra defaults to 1. Only mode 0 continues to the token request.
			if (loginMode != 0)
			{
				MyLog.i(TAG,"user offline");
				return;
			}
			VersionUtil.ProductVersion ver = VersionUtil.getEAppVersion();
			if(null == ver)
			{
				MyLog.i(TAG,"network ver is null");
				return;
			}
			else if (ver.compareVersion(400) >= 0)
			{				
				mHandler.sendEmptyMessageDelayed(FIRST_REQUEST_TOKEN, FIRST_REQUEST_TOKEN_DELAY_PERIOD);
			}
			
		}
		else if("lte.trunk.action.TOKEN_UPDATE".equals(action))
		{
			MyLog.i(TAG,"receive user token update");
		}
    	
	}

	/**
	 * 判断广播action是否属于自己
	 * 
	 * @param msg
	 * @return 属于自己返回true，否则返回false
	 */
	@Override
	public boolean isMyDuty(Intent msg)
	{
		// Compares the action with each listed action in turn. A null action matches none of them.
		for (String myAction : MY_DUTY_ACTION_LIST)
		{
			if (myAction.equals(msg.getAction()))
			{
				MyLog.i(TAG, "isMyDuty : action = " + myAction);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 对象被销毁时处理资源相关的工作
	 */
	public void onDestroy()
	{
		// Deregisters with a null user number. The token itself is released later by
		// CMPostListener.
		if(null != mToken)
		{
			this.deRegisterApp(null);
		}
	}

	/**
	 * 拉取token
	 * 
	 * @return 成功true，失败false
	 */
	private boolean requestToken()
	{
		// If the manager does not exist yet, it is created here and this attempt reports false.
		// The callback registered during creation receives later tokens.
		if (mPushMgr == null)
		{
			MyLog.w(TAG, "push manager is null,create a new push manager");
			getPushManager();
			return false;			
		}
		
		if (!mPushMgr.isConnected())
		{
			MyLog.w(TAG, "push service is not available");
			return false;		
		}
		
		// A non-zero result discards the manager and builds a new one with a fresh callback. No
		// retry message is posted from this method.
		int result = mPushMgr.requestToken("2001");        
        if (result != 0)
        {            
            mPushMgr = null;
            getPushManager();
            MyLog.w(TAG, "requestToken occur an error !!!");
            return false;
        }
        
        return true;
	}
	
	/**
	 * 释放token
	 *
	 * @return 成功true，失败false
	 */
	private boolean releaseToken()
	{
		if (mPushMgr == null)
		{
			MyLog.w(TAG, "push manager is null");
			return false;			
		}
		
		if (!mPushMgr.isConnected())
		{
			MyLog.e(TAG, "push service is not available");
			return false;		
		}

		// Only a result of 0 clears mToken and the session token. On any other result both are
		// kept.
		int result = mPushMgr.releaseToken(mToken);        
        if (result != 0)
        {
            MyLog.w(TAG, "releaseToken occur an error !!!");
            return false;
        }
        else
        {
        	MyLog.i(TAG, "token set null");
        	mToken = null;
        	CMHttpSession.getInstance(context).setToken(null);
        }
        return true;
	}
	
	/**
	 * Task id returned by excuteTask. onResult compares against it to ignore results of other HTTP
	 * tasks.
	 */
	private String mLogoutReplayId = null;
	/**
	 * Returns as soon as the request is queued. The token is released only when
	 * CMPostListener.onResult sees this task's result.
	 */
	private void deRegisterApp(String userDN)
	{
        CMHttpSession cmHttpSession = CMHttpSession.getInstance(context);
        // 发送http请求
        mLogoutReplayId = cmHttpSession.excuteTask(cmHttpSession.createUnregistRequest(userDN), new CMPostListener()); 
	}
    
    /**
     * Logout Post回调接口
     * 
     */
    private class CMPostListener extends IHttpListener.Stub
    {
    	@Override
    	public void onProgress(String taskId, long processed, long total)
    		throws RemoteException
    	{
    		
    	}
    		
    	@Override
    	public void onResult(String taskId, HttpResponseInfo responseInfo)
    		throws RemoteException
    	{
    		MyLog.i(TAG,"replyListener onResult()");
    		// When the task id or the response is missing, nothing is released and mToken stays
    		// set.
    		if (TextUtils.isEmpty(taskId) || responseInfo == null)
    		{
    			return;
    		}
    		
    		if (taskId.equals(mLogoutReplayId))
    		{
    			MyLog.i(TAG, HttpUtil.isSuccess(responseInfo) ? "Logout success" : "Logout fail");
    			// Releases the token whether logout succeeded or failed. The HTTP outcome only
    			// changes the log text.
    			releaseToken();
    		}
    	}
    }
    
    @Override
	public void readyforWork()
    {  
    	 // 启动时读取配置
    	if(OmCommonUtils.VESION_CONFIG_MAP.size() == 0)
    	{
    		ReadConfigThread configThread = new ReadConfigThread();
    		configThread.start();
    	}
		VersionUtil.ProductVersion ver = VersionUtil.getEAppVersion();
		if(null == ver)
		{
			MyLog.i(TAG,"network ver is null");			
		}
		else if (ver.compareVersion(300) == 0)
		{
			mHandler.sendEmptyMessageDelayed(FIRST_REQUEST_TOKEN, FIRST_REQUEST_TOKEN_DELAY_PERIOD);			
		}
		else if (ver.compareVersion(400) >= 0)
		{
			SMManager smg = SMManager.getDefaultManager();
			int loginMode = smg.getLoginStatus();// 1 is LOGIN_MODE_OFFLINE, 0 is LOGIN_MODE_ONLINE
			MyLog.i(TAG,"login mode is "+loginMode);
			if(0 == loginMode)
			{
				CMHttpSession.setmIsNeedPull(true);
				MyLog.i(TAG,"request toke while user is already online");
				mHandler.sendEmptyMessageDelayed(FIRST_REQUEST_TOKEN, FIRST_REQUEST_TOKEN_DELAY_PERIOD);
			}
			
		}
		
    }

    /**
     * token请求返回内容
     * 
     */
    private class MyPushServiceCallback extends PushCallback
    {
    	
    	@Override
    	public void onTokenObtained(Token token)
    	{
    		// Ignores tokens that are null or belong to another app id.
    		if (token == null || !("2001".equals(token.getAppId())))
            {
            	return;
            }
    		
    		// 判断tokenid是否有效
			if (TextUtils.isEmpty(token.getTokenID()))
			{   // token id为空则发送周期拉取token消息
				MyLog.e(TAG, "the request token id is null !!!");
				mHandler.sendEmptyMessageDelayed(REPEAT_REQUEST_TOKEN, REPEAT_REQUEST_TOKEN_PERIOD);
				return;
			}
    		
    		if ("2001".equals(token.getAppId()))
    		{
    			// 收到token则保存
    			mToken = token;
           	 	// The session receives the token before openSession is called.
           	 	CMHttpSession.getInstance(context).setToken(mToken);
           	 	CMHttpSession.getInstance(context).openSession();
    		}    		
    	}

		@Override
		public void onTokenReleased(ReturnInfo returninfo)
		{
			 if ("2001".equals(returninfo.getAppId()))
			 {
				mToken = null;
				CMHttpSession.getInstance(context).setToken(null);
				MyLog.d(TAG, "token released succesfully");
			 }
		}
		
		@Override
		public void processMessage(PushMsg pushMsg)
		{
			MyLog.i(TAG, "processMessage in ");
			// 没有获取到token时不处理推送消息
			if (mToken == null)
			{
				MyLog.e(TAG, "the token must be applied firstly");
				return;
			}
			if ((pushMsg != null))
			{
				MyLog.i(TAG, "processMessage in : pushMsg != null");
				// 判断推送消息是否是发给TAPP的
				String token = pushMsg.getTokenId();
				// Only messages carrying the current token id are dispatched, and each one gets a
				// new CMPushExecutor.
				if (mToken.getTokenID().equals(token))
				{
					// 分发推送消息
					MyLog.i(TAG, "recevied a push msg,now going to work!");
					CMPushExecutor myPushExcutor = new CMPushExecutor(context);
					myPushExcutor.processPushMsg(pushMsg);
					
				}
			}	

		}
    }
    
	private void initHandler()
	{
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg == null)
				{
					return;
				}
				
				switch (msg.what)
				{
					// Both message types fall through to the same steps: make sure the manager
					// exists, then ask for a token.
					case REPEAT_REQUEST_TOKEN:
					case FIRST_REQUEST_TOKEN:
					{	
						// 初始化push服务并拉取token
						getPushManager();
						requestToken();
												
						break;
					}			
					default:
						break;
				}
			}
			
		};
	}
	/**
	 * Runs OmCommonUtils.readConfigFromFile off the thread that called readyforWork.
	 */
	private class ReadConfigThread extends Thread
	{
		@Override
		public void run()
		{
			OmCommonUtils.readConfigFromFile(context); 
		}
	}

}
