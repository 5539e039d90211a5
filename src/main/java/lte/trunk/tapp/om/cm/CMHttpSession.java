/*
 * Registers this app with the CM server over an HTTP session and decides when a config pull should
 * follow. The base HttpSession asks for register and deregister requests, which createRegMsg
 * builds from the token given to setToken, and hands each register response back to
 * onRegistRespons. A missing or unparsable response posts a delayed message to the handler, which
 * calls repeatRegister to reopen the session. That retry loop keeps going until a success, a
 * logout or a loss of network. On success, the static pull flag, armed from outside through
 * setmIsNeedPull, lets pull() broadcast one pull request, which CMPullWorker answers.
 */
package lte.trunk.tapp.om.cm;

import android.util.SparseArray;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import lte.trunk.tapp.om.common.OmAppRegMsg;
import lte.trunk.tapp.om.common.OmCommonUtils;
import lte.trunk.tapp.om.common.OmConstants;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.https.HttpSession;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.push.Token;
import lte.trunk.tms.api.sm.SMManager;

/**
 * HTTP session class, to manager the HTTP life circle<br/>
 * 
 */
class CMHttpSession extends HttpSession
{
    private static final String TAG = "CM";
    
    private static final String HEAD_KEY = "Set-Cookie";
    
    private static CMHttpSession ins = null;
    
    private static final Object mLock = new Object();

    /**
     * Static, so it is shared by every user of the class. pull() acts only while it is true and
     * clears it, so each setmIsNeedPull(true) yields at most one pull broadcast.
     */
    private static boolean mIsNeedPull;
    
    private Token mToken = null;
    
    private Context mContext = null;
    
    /**
     * Message code for the delayed re-register. Being a final field set from a literal makes it a
     * compile-time constant, which lets the handler use it as a switch case.
     */
    private final int mRegWhat = 1;
    
    /**
     * register retry count, 重试间隔下标最大为7
     */
    private int mReRegistCount = 0;
    
    /**
     * Constructor
     * 
     * @param context
     *            context
     */
    private CMHttpSession(Context context)
    {
        super(context);
        mContext = context;
    }
    
    /**
     * get class instance
     * 
     * @param context
     *            context
     * @return the class instance
     */
    public static CMHttpSession getInstance(Context context)
    {
    	// Creation and return happen under mLock, so two threads can't build two sessions. Later
    	// calls ignore their context argument and get the session bound to the first context.
    	synchronized (mLock) 
    	{
	        if (ins == null) 
	        {
	            ins = new CMHttpSession(context);
	        }
	        return ins;
		}
        
    }
    
    @Override
    protected HttpRequestInfo createRegistRequest()
    {
        MyLog.i(TAG,"createRegistRequest in");
        // No user DN is passed, so a register message never carries one; only deregistration can
        // set it.
        return createRegMsg(true, null);
    }
    
    @Override
    protected HttpRequestInfo createUnregistRequest()
    {
        // Resets the backoff so that a later registration failure starts again from the first
        // retry interval. A retry already queued on the handler stays queued.
        mReRegistCount = 0;
        MyLog.d(TAG,"createUnregistRequest in");
        return createRegMsg(false, null);
    }
    
    @Override
    protected HttpRequestInfo createUnregistRequest(Object obj)
    {
        mReRegistCount = 0;
        String userDN = null;
        // Any argument that is not a String, including null, leads to a deregister message without
        // a user DN.
        if (obj instanceof String)
        {
            userDN = (String)obj;         
        }
         MyLog.i(TAG,"createUnregistRequest in userDN=" + Utils.toSafeText(userDN));
        return createRegMsg(false, userDN);
    }


    /**
     * 注册重试
     */
    private void repeatRegister()
    {
        SMManager mSMManager = SMManager.getDefaultManager();
    	// A login status other than 0 ends the retry chain: the count is reset and no new attempt
    	// is made.
    	if (mSMManager.getLoginStatus() != 0)
    	{
    	    // 如果不是登录成功状态，取消注册重试
    	    MyLog.i(TAG, "user is not online, cancel repeat regist");
    	    mReRegistCount = 0;
    	    return;
        }
    	// 查询网络是否OK，如果不OK，取消注册重试
    	String ip = NetworkManager.getActiveIp(mContext);
    	// An empty active IP is taken as no network. Otherwise openSession starts a new
    	// registration, whose response comes back to onRegistRespons, which may schedule the next
    	// retry.
    	if (!TextUtils.isEmpty(ip))
        {
    	    MyLog.w(TAG, "repeat Register");
    		openSession();
        }
    	else
    	{
   	    	MyLog.e(TAG, "Network error, register failed!");
   	    	mReRegistCount = 0;
        }
    }

    @Override
    protected String onRegistRespons(HttpResponseInfo httpInfo)
    {
        if (null == httpInfo) 
        {
            MyLog.e(TAG,"onRegistRespons: HttpResponseInfo is null");
            // Caps the index at 7 so it stays inside OmConstants.reRrgistPeriod, which must have
            // at least eight entries; the delay is that entry in seconds. Example: the first
            // failure uses entry 0 and the eighth uses entry 7. The count then rises to 8, but the
            // next failure clamps it back to 7, so every later retry reuses the last interval.
            if (mReRegistCount > 7)
            {
                mReRegistCount = 7;
            }
            handler.sendEmptyMessageDelayed(mRegWhat, OmConstants.reRrgistPeriod[mReRegistCount]*1000);
            mReRegistCount++;
            return null;
        }
        
        String body = httpInfo.getBody();
        // A missing body gets the same backoff as a missing response.
        if (null == body) 
        {
            MyLog.e(TAG,"register reply: msj obj is null");
            if(mReRegistCount > 7)
            {
                mReRegistCount = 7;
            }
            handler.sendEmptyMessageDelayed(mRegWhat, OmConstants.reRrgistPeriod[mReRegistCount]*1000);
            mReRegistCount++;
            return null;
        }
        
        // Only -1 is retried; reason codes 1 to 8 fall through to the final null return with no
        // retry scheduled. A non-numeric reason code makes parseRegRspMsg throw
        // NumberFormatException out of this method.
        int ret = parseRegRspMsg(body);
        if(-1 == ret)
        {
            MyLog.e(TAG, "reasonCode error");
            if(mReRegistCount > 7)
            {
                mReRegistCount = 7;
            }
            handler.sendEmptyMessageDelayed(mRegWhat, OmConstants.reRrgistPeriod[mReRegistCount]*1000);
            mReRegistCount++;
            return null;
        }
        if (ret == 0)
        {
        	// Success clears the persisted retry count shared with the pull worker and cancels any
        	// pull timer before choosing which session id to return.
        	OmCommonUtils.saveRetryCount(0);
        	OmCommonUtils.cancelPullTimer(mContext);
        	// V3.0，当注册成功时检查是否需要  pull ，服务器给的cookie不可用，返回"NO_SESSION_ID"
        	if (isVer30()) 
        	{
        		pull();
        		return "NO_SESSION_ID";
			}
        	// Outside 3.0 the session id is the raw Set-Cookie header value. A missing header map
        	// or cookie yields null and no pull is triggered.
        	Map<String, String> heads = httpInfo.getHead();
            if (null == heads) 
            {
                MyLog.e(TAG,"register reply: msg head is null");
                return null;
            }
            if (heads.containsKey(HEAD_KEY)) 
            {
            	pull();
                return heads.get(HEAD_KEY);
            }
            else
            {
                MyLog.i(TAG,"register reply: not have cookie");
                return null;
            }
        }
        return null;
    }
    
    private void pull()
    {
    	// The flag is cleared before broadcasting, so a second success without a new
    	// setmIsNeedPull call sends nothing. The broadcast carries cm_pull_type tapp, which
    	// CMPullWorker.work requires, and it reaches only receivers holding the CONFIG_MANAGER
    	// permission.
    	if(mIsNeedPull)
    	{
            mIsNeedPull = false;
    		Intent mIntent = new Intent("lte.trunk.tapp.action.CFG_NOTIFY_DO_PULL_WORK");
    		mIntent.putExtra("cm_pull_type", "tapp");
    		mContext.sendBroadcast(mIntent, "lte.trunk.permission.CONFIG_MANAGER");
    	}
    }

    @Override
    protected boolean isNeedRegist(HttpResponseInfo httpInfo)
    {
        // Returns true only for a non-3.0 server that answered 200 with a non-empty body that
        // OmCommonUtils.isSessionOverdue judges overdue. Every other case keeps the current
        // session.
        if (null == httpInfo) 
        {
            MyLog.w(TAG,"isNeedRegist: HttpResponseInfo is null");
            return false;
        }
        
        if (isVer30()) 
        {
			return false;
		}
        if (!"200".equals(httpInfo.getStatusCode()))
        {
			MyLog.i(TAG, "status code is not 200");
			return false;
		}
        
        String body = httpInfo.getBody();
        if (TextUtils.isEmpty(body)) 
        {
            MyLog.w(TAG,"register reply: msj obj is null");
            return false;
        }
        
        return OmCommonUtils.isSessionOverdue(body);
    }
    
    /* 
     * handler for register to repeat register 
     */
    private Handler handler = new Handler() 
    {
        // Runs on the Looper of the thread that created the singleton, since the handler is built
        // during construction without an explicit Looper.
        public void handleMessage(Message msg) 
        {
            if (null == msg) 
            {
                return;
            }
            switch (msg.what) 
            {
            case mRegWhat:
                // Dropping other pending retry messages first means overlapping failures trigger
                // one re-register rather than several.
                removeMessages(mRegWhat);
                repeatRegister();
                break;

            default:
                break;
            }
        };
    };
    
    public void setToken(Token tk)
    {
        // Must be called before any register or deregister request is built; without a token
        // createRegMsg returns null.
        mToken = tk;
    }
    
    private HttpPostInfo createRegMsg(boolean isReg, String userDN)
    {
        if (null == mToken)
        {
            MyLog.w(TAG, "the token must be set firstly");
            return null;
        }
        HttpPostInfo httpPostInfo = null;
        // Null is returned when the token is unset, when the server address is empty, or when
        // building the message throws; the exception is logged, not rethrown.
        String strCMUrl = OmCommonUtils.getCMServerAddress();// 获取地址
        try
        {
            if (!TextUtils.isEmpty(strCMUrl))
            {
                strCMUrl = strCMUrl.concat("/register.jsp");   
                OmAppRegMsg myOmAppRegMsg = new OmAppRegMsg(mContext, strCMUrl);
                if (userDN != null)
                {
                    myOmAppRegMsg.setTUSN(userDN);
                }
                
                myOmAppRegMsg.setTOKEN(mToken.getTokenID()); 
                myOmAppRegMsg.setAPPID(mToken.getAppId()); 
                myOmAppRegMsg.setInterfacID(OmCommonUtils.VESION_CONFIG_MAP.get("NeVersion"));
                // The same field setup serves both directions; only the final generator call
                // differs.
                httpPostInfo = isReg ? myOmAppRegMsg.genAppRegMsg() : myOmAppRegMsg.genAppDeRegMsg();
                MyLog.i(TAG, "create a registered or deregister msg to CM Server,msg =" + myOmAppRegMsg.toString());   
            }
        }
        catch (Exception e)
        {
             MyLog.e(TAG, "createRegMsg :" + e.getMessage());   
        } 
        return httpPostInfo;
    }
    
    /**
     * parse register response
     * 
     * @param body
     *            response
     * @return 0 success -1 parse data failed 1 APPID error 2 Token error 3 IMSI
     *         or IMEI error 4 Tusn error 5 Version error 6 Repeat register 7
     *         Token overflow 8 aasToken is overdue
     */
    private int parseRegRspMsg(String body)
    {
        SparseArray<String> mList = OmCommonUtils.parseAppRegRspMsg(body);
        // Entry 0 of the parsed array holds the reason code. An empty or missing code counts as a
        // parse failure.
        String reasonCode = (String) mList.get(0);
        MyLog.i(TAG, "on register response, reasonCode:" + reasonCode);
        if (TextUtils.isEmpty(reasonCode))
        {
            return -1;
        }
        int retcode = Integer.parseInt(reasonCode);
        if (retcode == 0)
        {
            MyLog.i(TAG, "register to cmserver successfully");
            return 0;
        }
        else
        {
        	// Code 8 is returned only when SMManager's default manager exists, after telling it
        	// the device token is overdue. With no manager it drops to the final -1, which
        	// onRegistRespons treats as a retryable failure.
        	if (8 == retcode)
        	{
        		MyLog.w(TAG, "register to cmserver: aasToken is  overdue!");
        		SMManager mSMManager = SMManager.getDefaultManager();
        		if (mSMManager != null) 
        		{
					mSMManager.sendDeviceTokenOverdue();
					return 8;
				}
        	}
        	else if (1 == retcode)
            {
                MyLog.e(TAG, "register to cmserver: APPID error!");  
                return  1;
            }
            else if (2 == retcode)
            {
                MyLog.e(TAG, "register to cmserver: Token error!");   
                return  2;
            }
            else if (3 == retcode)
            {
                MyLog.e(TAG, "register to cmserver: IMSI or IMEI error!");
                return 3;
            }
            else if (4 == retcode)
            {
                MyLog.e(TAG, "register to cmserver: Tusn error!");
                return 4;
            }
            else if (5 == retcode)
            {
                MyLog.e(TAG, "register to cmserver: Version error!");
                return 5;
            }
            else if (6 == retcode)
            {
                MyLog.e(TAG, "register to cmserver: Repeat register!");
                return 6;
            }
            else if (7 == retcode)
            {
                MyLog.e(TAG, "register to cmserver: Token overflow!");
                return 7;
            }    
        }
        // Any code outside 0 to 8 also ends here.
        MyLog.e(TAG, "register to cmserver: parseRegRspMsg() failed. body = " + body);
        return -1;
    }

    private boolean isVer30()
    {
    	// A null product version counts as not 3.0, so cookie handling and the overdue check stay
    	// on the older path.
    	VersionUtil.ProductVersion ver = VersionUtil.getEAppVersion();
    	if (ver == null)
    	{
			MyLog.i(TAG, "network ver is null");
			return false;
		}
    	// A result of 0 from compareVersion(300) is the only one treated as 3.0.
    	return ver.compareVersion(300) == 0;
    }

	public static void setmIsNeedPull(boolean isNeedPull)
	{
		// Called from outside this class to arm the next pull after a successful registration.
		mIsNeedPull = isNeedPull;
	}
}
