/*
 * Runs device authentication against an SM server. A hierarchical state machine drives each
 * attempt: it looks up the server address, queries the server version, then posts a device login,
 * and on success sets up push and a token-refresh alarm. HTTP calls go through Volley. Their
 * callbacks parse the JSON body and send EVENT_SUCC_RESPONSE or EVENT_FAIL_RESPONSE back into the
 * machine, whose current state picks the next request or the final result. Results go out through
 * reportLoginResult as a broadcast plus a Handler message with what 11. mDeviceLoginData holds the
 * server, token and version that the steps share. Separate entry points refresh the token,
 * register the push token with growing retry delays, and log the device out.
 */
package lte.trunk.tms.devauth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import lte.trunk.tapp.sdk.log.LogUtils;
import lte.trunk.terminal.tmo.TmoManager;
import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.cmc.CMManager;
import lte.trunk.tms.api.cmc.ProfileType;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.common.db.UserDataHelper;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;
import lte.trunk.tms.common.utils.statemachine.State;
import lte.trunk.tms.common.utils.statemachine.StateMachine;
import lte.trunk.tms.common.volley.VolleyManager;
import lte.trunk.tms.common.xpath.XPathSelector;

import org.json.JSONObject;

/**
 * The request/response method pairs do the network half of each step, and the inner
 * DeviceLoginStateMachine decides which one runs next. Response methods never change state
 * directly: they only send events to the machine.
 */
public class DeviceLogin implements IDevAuthHandle
{
    
    private Context mContext;
    
    /**
     * Receives reportLoginResult messages (what 11) and push-register retries (what 16). It also
     * gets delayed what-10 messages from startDeviceLogin and from the token-update error path,
     * and it re-runs handleSolutionChangeRemote every 200 ms until the CM binder is ready.
     */
    private Handler mHandler;
    
    /**
     * reLogin() is called from AuthFailState on EVENT_RETRY_DEV_LOGIN and on RetCode 204 from a
     * token refresh. delRestartTimer() is called each time AuthSuccState is entered.
     */
    private LoginProcess mLoginProcess;
    
    /**
     * Opens the push connection and tells the machine whether native push is available.
     * AuthSuccState sets its mPushPairMatch flag on each connected start request.
     */
    private PushProxy mPushProxy;
    
    // 设备鉴权登录数据收取与发送
    public DeviceLoginData mDeviceLoginData;
    
    /**
     * Built and started in the constructor, so the first startDeviceLogin call is handled in
     * DefaultState.
     */
    private DeviceLoginStateMachine mStateMachine;
    
    /**
     * Full server version text. It carries an "AAServer/" prefix when built from NewVersion. It is
     * set by responseQueryUdcVersion and read by reportNotSupportInNet3, so it is null until a
     * version reply has been parsed.
     */
    private String Version = null;
    
    /**
     * Count of consecutive failed push registrations. responseSmPushRegister multiplies it into
     * the retry delay and resets it to 0 on success.
     */
    private int mRegisterCount = 0;

    /**
     * Starts true. When false and SMManager reports a login status other than 0, a start request
     * in AuthSuccState restarts the full login instead of keeping the session.
     */
    private boolean mIsPushAvailabel = true;
    
    public DeviceLogin(Context context, Handler handler, LoginProcess loginProcess, PushProxy proxy)
    {
        this.mContext = context;
        this.mHandler = handler;
        this.mLoginProcess = loginProcess;
        this.mPushProxy = proxy;
        
        this.mDeviceLoginData = new DeviceLoginData(context);
        mStateMachine = new DeviceLoginStateMachine();
        // Starting here means events queued by later calls are processed in order from the initial
        // DefaultState.
        mStateMachine.start();
    }
    
    /**
     * Stores the code in mDeviceLoginData.Result, which requestLogout later checks for 0. It
     * broadcasts the code and posts it to mHandler as what 11 with the code in arg1. 0 and 4 equal
     * AUTH_SUCC and AUTH_VERSION_NOTSUPPORT; -2, -1, 1, 2 and 3 come from the start checks and
     * failure paths.
     */
    private void reportLoginResult(int result)
    {
        MyLog.i("SM", "reportLoginResult of devauth:(" + result + ")!");
        mDeviceLoginData.Result = result;
        
        mDeviceLoginData.sendDevLoginBroadcast(result);

        Message msg = mHandler.obtainMessage();
        msg.what = 11;
        msg.arg1 = result;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Called only when mUdcVer is 300 or 210. It reloads server info from the data store, saves
     * the login data, and hands the bare version number to setVer4AP.
     */
    private void reportNotSupportInNet3()
    {
        MyLog.i("SM", "udc version is " + Version + ", Dev Login success, NOTSUPPORT");
        mDeviceLoginData.getServerInfoFromDC();
        mDeviceLoginData.saveDevLoginData2DC();
        // The prefix "AAServer/" is nine characters long, so substring(9) keeps only the part
        // after it when Version was built from NewVersion.
        mDeviceLoginData.setVer4AP(Version.substring(9));//"AAServer/3.0.9844" --> "3.0.9844"
    }
    
    /*******************设备鉴权Token到期更新和定时器control ***********************/
    
    /**
     * @description: SSOToken到期更新，启动定时器
     **/
    private void setTokenUpdateTimer()
    {
        // Same action and request code 0 as in cancelTokenUpdateTimer. The two PendingIntents
        // therefore match, and cancel removes the alarm set here.
        Intent intent = new Intent("lte.trunk.action.DEV_DELAY_TOKEN_OVERDUE");
        PendingIntent PendIntent =
            PendingIntent.getBroadcast(mContext,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // 定时(毫秒) = TokenEffectTime（单位为分钟）* 60 * 1000 * 4/5
        long delay = mDeviceLoginData.mTokenEffectTime * 60000L * 4L / 5L;
        
        // The delay is 4/5 of the token lifetime. For TokenEffectTime 30 minutes: 30 × 60000 × 4 /
        // 5 = 1,440,000 ms, or 24 minutes. The long literals keep the product from overflowing
        // int. From Android 6.0 the alarm may fire during Doze idle; on 4.4 to 5.x setExact is
        // used; older systems get a repeating alarm with the same period.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, PendIntent);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, PendIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay,
                delay,
                PendIntent);
        }
        // Records when the timer was armed, on the same elapsed-realtime clock the alarm uses.
        mDeviceLoginData.mTokenObtainTime = SystemClock.elapsedRealtime();
    }
    
    public void cancelTokenUpdateTimer()
    {
        MyLog.i("SM", "cancelTokenUpdateTimer");
        Intent intent = new Intent("lte.trunk.action.DEV_DELAY_TOKEN_OVERDUE");
        PendingIntent pendIntent =
            PendingIntent.getBroadcast(mContext,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Also called when TokenEffectTime is -1, so a token without expiry leaves no pending
        // refresh alarm.
        alarmManager.cancel(pendIntent);
    }

    public void setPushAvailable(boolean isAvailable)
    {
        MyLog.i("SM", "setPushAvailable");
        this.mIsPushAvailabel = isAvailable;
    }

    
    /********************** 设备鉴权服务器IP地址存储  **************************/
    
    /**
     * @description: 保存PnnaServer信息，并将服务器IP上报给UserDataHelper
     * @return  true 成功   false 失败
     **/
    private boolean savePnnaServerInfo(String pnnaServer)
    {
        // Returns false only for an empty address; in that case nothing is stored or reported.
        MyLog.i("SM", "enter savePnnaServerInfo(), smServer = " + SensitiveInfo.toSafeText(pnnaServer));
        
        if (TextUtils.isEmpty(pnnaServer))
        {
            MyLog.e("SM", "pnnaServer is null!");
            return false;
        }
        
        // If the second PNNA IP setting is non-empty and equals the SM server now in use,
        // STORE_SM_SERVER_ADDRESS is left unchanged. Otherwise it is overwritten with pnnaServer.
        String smserver2 = DataStoreUtils.getString("STORE_SM_PNNA_SERVER_IP_2", null);
        if (!TextUtils.isEmpty(smserver2) && smserver2.equals(mDeviceLoginData.getSMServer()))
        {
            MyLog.i("SM", "aas_setting_ip_2 in use, no need to refresh aas_setting_ip");
        }
        else
        {
            DataStoreUtils.setString("STORE_SM_SERVER_ADDRESS", pnnaServer);
        }

        //上报ip给UserDataHelper
        UserDataHelper userDataHelper = new UserDataHelper();
        userDataHelper.addIp(pnnaServer);
        // The current SM server is added as well, but only when it is non-empty and differs from
        // pnnaServer, so an identical address is added once.
        if(!TextUtils.isEmpty(mDeviceLoginData.getSMServer()) && !pnnaServer.equals(mDeviceLoginData.getSMServer()))
        {
            userDataHelper.addIp(mDeviceLoginData.getSMServer());
        }
        return true;
    }

    /**
     * Maps the server's SolutionMode onto a user login type and stores both. It broadcasts
     * SOLUTION_CHANGE_REMOTE only when the login type changes. It runs from
     * responseQueryUdcVersion after mUdcVer is set, which the 3GPPOnly branch reads.
     */
    void handleSolutionChangeRemote(final String solutionMode, final String ccmdVer)
    {
        if(CMManager.getDefaultManager().getCmBinderAgentService() == null)
        {
            MyLog.i("SM", "getCmBinderAgentService not ready");
            // Waits for the CM binder service by re-posting itself every 200 ms on mHandler with
            // the same arguments. Until the service is up, nothing is stored.
            mHandler.postDelayed(new Runnable()
            {
                
                @Override
                public void run()
                {
                    handleSolutionChangeRemote(solutionMode, ccmdVer);
                }
            }, 200);
            return;
        }

        String initXml = CMManager.getDefaultManager().getUEProfile(ProfileType.PLUGTESTINIT);
        if(!TextUtils.isEmpty(initXml))
        {
            // A plug-test profile with use-third-party-idms set to true forces 3GPPOnly and login
            // type 1 and ignores the server's mode. Boolean.parseBoolean returns false for null or
            // any text other than "true" (any case).
            XPathSelector uriSelector = new XPathSelector("//*:use-third-party-idms/text()");
            String value = uriSelector.select(initXml);
            boolean use3rdIdms = Boolean.parseBoolean(value);
            if(use3rdIdms)
            {
                DataStoreUtils.saveSolutionMode("3GPPOnly");
                DataStoreUtils.saveUserLoginType(1);
                MyLog.i("SM", "use3rdIdms true, set 3gpponly");
                return;
            }
        }

        Intent intent = new Intent("lte.trunk.action.SOLUTION_CHANGE_REMOTE");
        // 3GPPOnly gives 1 when mUdcVer is at least 510 and 3 below that. B-TrunCR2 gives 2.
        // BtruncOnly or an empty mode gives 3. Any other text keeps -1. Example: 3GPPOnly with
        // mUdcVer 500 yields 3.
        int currUserLoginType = -1;
        if("3GPPOnly".equals(solutionMode))
        {
            if(mDeviceLoginData.mUdcVer >= 510)
            {
                currUserLoginType = 1;
            }
            else
            {
                currUserLoginType = 3;
            }
        }
        else if("B-TrunCR2".equals(solutionMode))
        {
            currUserLoginType = 2;
        }
        else if("BtruncOnly".equals(solutionMode) || TextUtils.isEmpty(solutionMode))
        {
            currUserLoginType = 3;
        }
        
        int oldUserLoginType = DataStoreUtils.getUserLoginType();
        // Only a changed login type is saved and broadcast, and only receivers holding
        // READ_USER_STATE get it. The solution mode below is saved on every call.
        if(oldUserLoginType != currUserLoginType)
        {
            DataStoreUtils.saveUserLoginType(currUserLoginType);
            intent.putExtra("userLoginType", currUserLoginType);
            mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");
        }
        
        MyLog.i("SM", "old userLoginType: " + oldUserLoginType + ", new solutionMode: " + solutionMode);
        DataStoreUtils.saveSolutionMode(solutionMode);
    }
    
    private boolean isDeviceProvisioned()
    {
        // A missing setting reads as 0, which counts as not provisioned.
        return Settings.Global.getInt(mContext.getContentResolver(),
            Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }
    
    private boolean baseSystemServiceSwitchState()
    {
        // Only the exact value 1 counts as switched on; an unset value reads as 0.
        int state = Settings.System.getInt(mContext.getContentResolver(), "system_service_notify_enabled", 0);
        MyLog.i("SM", "baseSystemServiceSwitchState state = " + state);
        return 1 == state;
    }
    
    private boolean isTrunkFailState()
    {
        // 集群回落失败状态为1
        boolean trunkOnlyFailback =
            (1 == TmoManager.getDefault().getTrunkFailState());

        MyLog.i("SM", "isTrunkFailState:" + trunkOnlyFailback);
        
        return trunkOnlyFailback;
    }

    private void buildDnsQos(Context context, int id, String key)
    {
        if(DeviceHelper.isTDTerminal())
        {
            String dns = SystemProperties.get(key, null);
            if(NetHelper.isIp(dns) && !"0.0.0.0".equals(dns))
            {
                NetHelper.buildQoS(context, id, NetHelper.catIpAndPort(dns, "53"));
            }
        }
    }

    /************************ 设备鉴权登录收包  ******************************/
    
    /**
     * @description: 触发设备鉴权流程
     **/
    public void startDeviceLogin()
    {
        //TD登录触发：
            //system_service_notify_enabled = true 可以触发登录
            //system_service_notify_enabled = false 上报登录结果，不触发登录
        //Public登录触发
        if(DeviceHelper.isTDTerminal()) {
            // TD checks run in this order. An unprovisioned device returns with no report. A
            // closed system-service switch reports 3. A trunk fail state saves the net version and
            // reports 1. None of these three cases sends anything to the state machine.
            if(!isDeviceProvisioned()) {
                MyLog.w("SM", "device not ready! do not trigger dev login");
                return;
            }

            if(!baseSystemServiceSwitchState()) {
                MyLog.w("SM", "Base system service switch is close, can't login to aas.");
                reportLoginResult(3);
                return;
            }

            //if trunk fail, don not trigger udc
            if(isTrunkFailState()) {
                String version = TmoManager.getDefault().getNetVersion();
                DataStoreUtils.saveNetVersion2DC(version);
                reportLoginResult(1);
                return;
            }

            buildDnsQos(mContext, 7, "net.dns1");
            buildDnsQos(mContext, 8, "net.dns2");
        } else if(6 == TMSCore.getInstance().getRuntimeEnvType()) {
            // In runtime environment 6, a non-zero system notification status posts what 10 after
            // 200 ms and returns without starting the machine.
            if (SMManager.getDefaultManager().querySystemNotification() != 0)
            {
                MyLog.w("SM", "pub device not ready! do not trigger dev login");
                mHandler.sendEmptyMessageDelayed(10, 200);
                return;
            }
        }

        MyLog.i( "SM", "startDeviceLogin");
        
        // All paths that reach here only queue EVENT_START_LOGIN. The current state decides the
        // effect: DefaultState starts a login, AuthProcessingState defers it, and AuthSuccState
        // may keep the session.
        mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_START_LOGIN);
    }
    
    public  void handleNetworkDisconnect()
    {
        // Sends the same event as handlePushDisconnect. AuthSuccState, and AuthSuccTransientState
        // through it, acts on it by moving to DefaultState; other states pass it up unhandled.
        mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_PUSH_DISCONNECT);
    }
    
    public void handlePushDisconnect()
    {
        mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_PUSH_DISCONNECT);
    }

    public void handleDevLoginTimeOut()
    {
        // Reports 2 to listeners without sending an event, so the state machine keeps its current
        // state.
        reportLoginResult(2);
    }

    public String getDeviceAASToken(){
        MyLog.i("SM", "enter getDeviceAASToken");
        // Otherwise returns the token currently held in mDeviceLoginData, which
        // responseTokenUpdate replaces on each successful refresh.
        if(null == mDeviceLoginData) {
            return null;
        }
        return mDeviceLoginData.ssotoken;
    }

    public void setupPushConnection(String pushServer, String pushuser, String password, boolean isBaseToken)
    {
        // Passes straight through to PushProxy. The machine's own push setup goes through
        // EVENT_SETUP_PUSH_BY_DEVICE, which supplies the device ID and ssotoken.
        mPushProxy.setupPushConnection(pushServer, pushuser, password, isBaseToken);
    }

    /**
     * @description: 触发设备鉴权登录版本查询请求
     **/
    @Override
    public void requestQueryUdcVersion(String SMServer)
    {
        // An empty address returns with no report and no event, so the caller's state is left
        // waiting.
        if(TextUtils.isEmpty(SMServer))
        {
            MyLog.e("SM", "requestQueryUdcVersion SMServer is null!");
            return;
        }
        String url = "https://" + SMServer + "/openapi/1.0/version";
        MyLog.i("SM", "requestQueryUdcVersion uri = " + "https://" + SensitiveInfo.toSafeText(SMServer) + "/openapi/1.0/version");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                MyLog.i("SM", "onResponse udcVersionQuery enter!");
                // An empty body is reported as -1 directly to listeners; no state machine event is
                // sent for it.
                if(TextUtils.isEmpty(response))
                {
                    MyLog.e("SM", "requestQueryUdcVersion response is null");
                    reportLoginResult(-1);
                    return;
                }
                
                responseQueryUdcVersion(response);
            }
            
        }, new ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                MyLog.e("SM", "onErrorResponse udcVersionQuery: " + LogUtils.toSafeException(error));
                MyLog.e("SM", "query udc version msg body is null.");
                // Network or HTTP errors send EVENT_FAIL_RESPONSE with arg1 2. GetUdcVersionState
                // reports that code and follows with a retry through AuthFailState.
                mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_FAIL_RESPONSE,
                    2);
            }
            
        })
        {
            // 设置请求头
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError
            {
                // Volley asks for headers when the request is sent. TD terminals send
                // "UE/4.0(model)"; others send the shared NetHelper agent.
                Map<String, String> params = new HashMap<String, String>();
                if(DeviceHelper.isTDTerminal()) {
                    params.put("User-Agent", "UE/4.0(" + DeviceHelper.MODEL + ")");
                } else {
                    params.put("User-Agent", NetHelper.getUserAgent());
                }
                
                return params;
            }
        };

        VolleyManager.getInstance(mContext).addToRequestQueue(stringRequest);
        
    }
    
    @Override
    public void responseQueryUdcVersion(String response)
    {
        // Handled in GetUdcVersionState for a first login, or in AuthSuccTransientState for a
        // check after a reconnect. Both states consume the SUCC/FAIL events sent here.
        JSONObject respEntity = NetHelper.getRespEntity(response);
        if(null == respEntity)
        {
            MyLog.e("SM", "respEntity is null");
            mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_FAIL_RESPONSE,
                2);
            return;
        }
        
        // Example: NewVersion "5.1.0" becomes "AAServer/5.1.0", and "AAServer/5.1.0" is kept as
        // is. An empty NewVersion falls back to the Ver field unchanged.
        String ver1 = NetHelper.getStringFromJson(respEntity, "NewVersion");
        if(TextUtils.isEmpty(ver1))
        {
            MyLog.i("SM", "responseQueryUdcVersion_volley Udc new ver(from server) is null!");
            Version = NetHelper.getStringFromJson(respEntity, "Ver");
        }
        else
        {
            if (!ver1.startsWith("AAServer/"))
            {
                Version = "AAServer/" + ver1;
            }
            else
            {
                Version = ver1;
            }
        }
        if (!TextUtils.isEmpty(Version))
        {            
            // Sets mVer and the integer mUdcVer in one step. mUdcVer must be set before
            // handleSolutionChangeRemote compares it with 510 and before the 300/210 check below.
            mDeviceLoginData.mUdcVer = NetHelper.convertVersionToInt(mDeviceLoginData.mVer = Version);
            DataStoreUtils.saveNetVersion2DC(Version);
            MyLog.i("SM", "Udc Version is " + Version + " , " + mDeviceLoginData.mUdcVer);
        } 
        else
        {
            MyLog.e("SM", "UdcVer(from server) is null!");
            mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_FAIL_RESPONSE,
                2);
            return;
        }
        String ccmdVer = NetHelper.getStringFromJson(respEntity, "CUDCVersion");
        MyLog.i("SM", "ccmd Version is " + ccmdVer);
        mDeviceLoginData.mCcmdVersion = ccmdVer;

        String capability = NetHelper.getStringFromJson(respEntity, "EXTERNS");
        // Reads the SIPQos entry out of the EXTERNS capability text and keeps it in mSipQos.
        mDeviceLoginData.mSipQos = mDeviceLoginData.getCapability(capability, "SIPQos");
        MyLog.i("SM", "capability is: " + capability
            + " mSipQos: " + mDeviceLoginData.mSipQos);


        //Solution Mode
        String solutionMode  = NetHelper.getStringFromJson(respEntity, "SolutionMode");
        // Runs before the success event is sent, so the login type and solution mode are stored
        // before the machine moves on to the device login.
        handleSolutionChangeRemote(solutionMode, ccmdVer);

        // 300 and 210 (logged as versions 3.0 and 2.1) take the not-supported path. Login data is
        // saved from the data store and AUTH_VERSION_NOTSUPPORT is sent, so GetUdcVersionState
        // skips the device login POST.
        if((300 == mDeviceLoginData.mUdcVer) || (210 == mDeviceLoginData.mUdcVer))
        {
            MyLog.i("SM", "Udc Version is 3.0 or 2.1 .");
            reportNotSupportInNet3();
            mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_SUCC_RESPONSE,
                DeviceLoginStateMachine.AUTH_VERSION_NOTSUPPORT);
        }
        else
        {
            mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_SUCC_RESPONSE,
                DeviceLoginStateMachine.AUTH_SUCC);
        }
    }
    
    /**
     * @description: 触发设备鉴权请求
     **/
    @Override
    public void requestDeviceLogin(final String SMServer)
    {
        // An empty address returns with no report and no event.
        if(TextUtils.isEmpty(SMServer))
        {
            MyLog.e("SM", "requestDeviceLogin SMServer is null!");
            return;
        }
          String url = "https://" + SMServer + "/device/1.0/login";
          MyLog.i("SM", "requestDeviceLogin uri = " + "https://" + SensitiveInfo.toSafeText(SMServer) + "/device/1.0/login");
          StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Listener<String>()
          {
              @Override
              public void onResponse(String response)
              {
                  MyLog.i("SM", "onResponse deviceLogin enter!");
                  // An empty body is reported as -1 to listeners and bypasses responseDeviceLogin
                  // and the state machine.
                  if(TextUtils.isEmpty(response))
                  {
                      MyLog.e("SM", "requestDeviceLogin response is null");
                      reportLoginResult(-1);
                      return;
                  }
                  
                  responseDeviceLogin(response);
              }
              
          }, new ErrorListener()
          {
              @Override
              public void onErrorResponse(VolleyError error)
              {
                  MyLog.e("SM", "onErrorResponse deviceLogin: " + LogUtils.toSafeException(error));
                  MyLog.e("SM", "LOGIN msg body is null.");
                  // Errors are routed into responseDeviceLogin with null. That sends
                  // EVENT_FAIL_RESPONSE with 2, the one failure code DeviceAuthState retries.
                  responseDeviceLogin(null);
              }
              
          })
          {
              // 覆写getParams()方法用以设定POST的参数
              @Override
              protected Map<String, String> getParams()
              {
                  // Volley calls getParams when it builds the form body, so the password, software
                  // version and policy are read at send time, not when the request is queued.
                  Map<String, String> params = new HashMap<String, String>();

                  String imei = DeviceHelper.getDeviceId(mContext);
                  String imsi = DeviceHelper.getSubscriberId(mContext);

                  // Concatenating with "" turns a null IMEI or IMSI into the text "null" rather
                  // than a null map value.
                  params.put("IMEI", "" + imei);
                  params.put("IMSI", "" + imsi);
                  final String password;
                  // TD terminals take the assigned password from TDDeviceLogin; others take it
                  // from the data store. The same rule is used in requestTokenUpdate.
                  if(DeviceHelper.isTDTerminal()) {
                      password = TDDeviceLogin.getInstance().getDevAssignedPwd();
                  }else {
                      password = DataStoreUtils.getDevAssignedPwd();
                  }
                  params.put("PASSWORD", "" + password);
                  params.put("DEVTYPE", DeviceHelper.getDeviceType());

                  final String softVer;
                  // TD terminals send the system build's incremental version; others send the APK
                  // version name.
                  if(DeviceHelper.isTDTerminal()) {
                      softVer = Build.VERSION.INCREMENTAL;
                  }else{
                      softVer = DeviceHelper.getAPKVersionName();
                  }
                  MyLog.i("SM", "softVer is " +softVer);
                  params.put("Ver", softVer);
                  params.put("UID", imei);
                  params.put("MANUFACTURE", DeviceHelper.MANUFACTURER);
                  params.put("MANUFACTURETYPE", DeviceHelper.MODEL);
                  // Only TD terminals declare the QCIDivision capability.
                  if(DeviceHelper.isTDTerminal()) {
                      params.put("Capability", "QCIDivision");
                  }

                  String policy = DataStoreUtils.getString(
                      "STORE_DEVICE_POLICY_TIME",
                      null);

                    /*
                     * GDPR
                     * EXTERNS = Ext1:GDPRPermission(PrivacyTime2);Ext2:Td Privacy(PrivacyTime1)
                     */
                  MyLog.i("SM", "DeviceLogin GDPR policyTime:" + policy);

                  if (!TextUtils.isEmpty(policy))
                  {
                      String PrivacyTime1 = null;
                      String PrivacyTime2 = null;
                      // Example: policy "T1@T2" gives PrivacyTime1 "T1" and PrivacyTime2 "T2",
                      // sent as "Ext1:GDPRPermission(T2);Ext2:Td Privacy(T1)". Without "@", both
                      // stay null and are written as "null". An empty policy omits EXTERNS.
                      int index = policy.indexOf("@");
                      if (-1 != index)
                      {
                          PrivacyTime1 = policy.substring(0, index);
                          PrivacyTime2 = policy.substring(index + 1);
                      }

                      String EXTERNS =
                          "Ext1:GDPRPermission(" + PrivacyTime2
                              + ");Ext2:Td Privacy(" + PrivacyTime1 + ")";
                      params.put("EXTERNS", EXTERNS);
                      MyLog.i("SM", "DeviceLogin GDPR EXTERNS:" + EXTERNS);

                  }

                  return params;
                  }

              // 设置请求头
              @Override
              public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError
              {
                  Map<String, String> params = new HashMap<String, String>();
                  if(DeviceHelper.isTDTerminal()) {
                      params.put("User-Agent", "UE/4.0(" + DeviceHelper.MODEL + ")");
                  }else{
                      params.put("User-Agent", NetHelper.getUserAgent());
                  }
                  return params;
              }
          };

        VolleyManager.getInstance(mContext).addToRequestQueue(stringRequest);

    }

    
    /**
     * @description: 设备鉴权消息处理
     * @note 鉴权成功后，保存/上报各种数据，触发定时更新设备Token以及建立Push连接
     **/
    @Override
    public  void responseDeviceLogin(String response)
    {
        JSONObject respEntity;
        // An empty body and unparsable JSON both send EVENT_FAIL_RESPONSE with 2, which makes
        // DeviceAuthState retry.
        if(TextUtils.isEmpty(response))
        {
            MyLog.e("SM", "LOGIN msg body is null.");
            mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_FAIL_RESPONSE,
                2);
            return;
        }
        respEntity = NetHelper.getRespEntity(response);
        if(null == respEntity)
        {
            MyLog.e("SM", "LOGIN msg respEntity is null.");
            mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_FAIL_RESPONSE,
                2);
            return;
        }
        
        String ret = NetHelper.getStringFromJson(respEntity, "RetCode");

        // The diagnose hook sees every RetCode with false first, and 000 is passed again below
        // with true.
        if(TDDeviceLogin.getDiagnose() != null){
            TDDeviceLogin.getDiagnose().diagnoseUdc(ret, false);
        }
           
        MyLog.i("SM", "device login: retcode is " + ret);
        // 101 fails with 3, 001 fails with -1, and 000 succeeds. Any other value, including a
        // missing RetCode, fails with 3 in the final branch.
        if("101".equals(ret))
        {
            // set result fail of devauth
            MyLog.i("SM", "devlogin , returnCode username or password error!");
            mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_FAIL_RESPONSE,
                3);
            return;
        }
        else if("001".equals(ret))
        {
            // set result fail of devauth
            mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_FAIL_RESPONSE,
                    -1);
            return;
        }
        else if("000".equals(ret))
        {
            // set result success of devauth

            if(TDDeviceLogin.getDiagnose() != null){
                TDDeviceLogin.getDiagnose().diagnoseUdc(ret, true);
            }
            
            mDeviceLoginData.Result = 0;
            // Fills ssotoken, lifetime, PNAA server, push server and related fields from the JSON
            // before they are used below.
            mDeviceLoginData.parseDeviceLoginData(respEntity);
            
            MyLog.i("SM", "DevToken:" + SensitiveInfo.toSafeText(mDeviceLoginData.ssotoken));
            // A TokenEffectTime of -1 means no expiry, so any earlier refresh alarm is cancelled
            // instead of re-armed.
            if(mDeviceLoginData.mTokenEffectTime != -1)
            {
                setTokenUpdateTimer();
                MyLog.i("SM", "setTokenUpdateTimer:TokenEffectTime(" + mDeviceLoginData.mTokenEffectTime + ")!");
            } else
            {
                cancelTokenUpdateTimer();
            }
            savePnnaServerInfo(mDeviceLoginData.mPNAAServer);
            mDeviceLoginData.saveDevLoginData2DC();
            
            // Success is queued ahead of the push-server checks. By the time
            // EVENT_SETUP_PUSH_BY_DEVICE is processed, the machine is in AuthSuccState, the only
            // state with a case for it.
            mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_SUCC_RESPONSE,
                DeviceLoginStateMachine.AUTH_SUCC);
            
            // An empty or "null" push server means no device push setup; the login still counts as
            // successful.
            if (TextUtils.isEmpty(mDeviceLoginData.mPushServer)
                        || "null".equalsIgnoreCase(mDeviceLoginData.mPushServer))
            {
                MyLog.i("SM", "sendBroadcast:lte.trunk.action.DEVICE_LOGIN_RESULT(success)!");
            }
            else if (!mDeviceLoginData.mPushServer.contains(":"))
            {
                MyLog.e("SM", "PushServer pattern is invalid!");
                mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_FAIL_RESPONSE,
                    3);
                return;
            }
            else
            {
                String[] pushServerPara = mDeviceLoginData.mPushServer.split(":");
                if (TextUtils.isEmpty(pushServerPara[0]))
                {
                    MyLog.e("SM", "pushserver is null!");
                    mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_FAIL_RESPONSE,
                        3);
                    return;
                }
                mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_SETUP_PUSH_BY_DEVICE);
            }
            return;
        }
        else
        {
            mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_FAIL_RESPONSE,
                3);
            return;
        }
    }

    
    /**
     * @description: 触发设备Token更新请求
     **/
    @Override
    public  void requestTokenUpdate()
    {
        // Uses the SM server saved during login. Nothing is sent before one has been set.
        String SMServer = mDeviceLoginData.getSMServer();
        if(TextUtils.isEmpty(SMServer))
        {
            MyLog.e("SM", "requestTokenUpdate SMServer is null!");
            return;
        }
          String url = "https://" + SMServer + "/device/1.0/aastokenrefresh";
          MyLog.i("SM", "requestTokenUpdate uri = " + "https://" + SensitiveInfo.toSafeText(SMServer) + "/device/1.0/aastokenrefresh");
          StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Listener<String>()
          {
              @Override
              public void onResponse(String response)
              {
                  MyLog.i("SM", "onResponse device token update enter!");
                  // An empty body is only logged. The token, the alarm and the state stay as they
                  // were.
                  if(TextUtils.isEmpty(response))
                  {
                      MyLog.e("SM", "update dev token msg body is null.");
                      return;
                  }
                  MyLog.i("SM", "rev update dev token  rsp");
                  responseTokenUpdate(response);
              }
              
          }, new ErrorListener()
          {
              @Override
              public void onErrorResponse(VolleyError error)
              {
                  MyLog.e("SM", "onErrorResponse device token update: " + LogUtils.toSafeException(error));
                  MyLog.e("SM", "TOKEN update msg body is null.");
                  // 500ms后重新触发登录
                  reportLoginResult(2);
                  // After reporting 2, posts what 10 with obj "tokenUpdateFailed" to mHandler 500
                  // ms later.
                  Message msg =
                          Message.obtain(null, 10,
                              "tokenUpdateFailed");
                  mHandler.sendMessageDelayed(msg, 500);
              }
          })
          {
              // 覆写getParams()方法用以设定POST的参数
              @Override
              protected Map<String, String> getParams()
              {
                  Map<String, String> params = new HashMap<String, String>();

                  String imei = DeviceHelper.getDeviceId(mContext);
                  params.put("IMEI", imei);  
                  final String password;
                  if(DeviceHelper.isTDTerminal()) {
                      password = TDDeviceLogin.getInstance().getDevAssignedPwd();
                  }else{
                      password = DataStoreUtils.getDevAssignedPwd();
                  }
                  // The password comes from the same source as in requestDeviceLogin.
                  params.put("PASSWORD", "" + password);
                  
                  return params;
              }
              
          // 设置请求头
          @Override
          public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError
          {
              Map<String, String> params = new HashMap<String, String>();   
              if(DeviceHelper.isTDTerminal()) {
                  params.put("User-Agent", "UE/4.0(" + DeviceHelper.MODEL + ")");
              }else{
                  params.put("User-Agent", NetHelper.getUserAgent());                  
              }
              return params;
          }
        };
        VolleyManager.getInstance(mContext).addToRequestQueue(stringRequest);

    }

    
    /**
     * @description设备Token更新响应
     **/
    @Override
    public  void responseTokenUpdate(String response)
    {
        // Both null checks return silently, with no report, state event or new alarm.
        JSONObject respEntity = NetHelper.getRespEntity(response);
        
        if(null == mDeviceLoginData)
        {
            MyLog.e("SM", "mDeviceLoginData is null.");
            return;
        }
        
        if(null == respEntity)
        {
            MyLog.e("SM", "update dev token respEntity is null!");
            return;
        }
        String ret = NetHelper.getStringFromJson(respEntity, "RetCode");
        if (!TextUtils.isEmpty(ret))
        {
            // Trimming lets a RetCode with surrounding spaces, such as " 000 ", still match.
            ret = ret.trim();
        }

        MyLog.i("SM", "updateDevToken retcode is " + ret);
        // On 000 the token and lifetime are replaced in memory and in the data store. An empty
        // TokenEffectTime becomes -1.
        if("000".equalsIgnoreCase(ret))
        {
            mDeviceLoginData.ssotoken = NetHelper.getStringFromJson(respEntity, "SSOTOKEN");
            
            String sTokenEffectTime =
                NetHelper.getStringFromJson(respEntity, "TokenEffectTime");
            int newTokenEffectTime;
            if(TextUtils.isEmpty(sTokenEffectTime))
            {
                newTokenEffectTime = -1;
            }
            else
            {
                newTokenEffectTime = Integer.parseInt(sTokenEffectTime);
            }
            mDeviceLoginData.mTokenEffectTime = newTokenEffectTime;

            DataStoreUtils.setString("RUNTIME_DEVICE_TOKEN", mDeviceLoginData.ssotoken);
            // Stored as text, so lifetime 30 becomes "30" and no expiry becomes "-1".
            DataStoreUtils.setString("RUNTIME_DEVICE_TOKEN_EFFECT_TIME", ""+newTokenEffectTime);

            // TD terminals also push the new token to receivers holding the AACLIENT permission.
            if(DeviceHelper.isTDTerminal()) {
                MyLog.i("SM", "responseUpdateDevToken send and save devssotoken update broadcast");
                Intent intent = new Intent("lte.trunk.action.ACTION_AAC_REFRESH_AAS_TOKEN");
                intent.putExtra("SSOTOKEN", mDeviceLoginData.ssotoken);
                intent.putExtra("TokenEffectTime", newTokenEffectTime);
                mContext.sendBroadcast(intent, "lte.trunk.permission.AACLIENT");
            }

            // Re-arms the alarm from the new lifetime, so each successful refresh schedules the
            // next one at 4/5 of that lifetime.
            if (-1 != newTokenEffectTime) {
                MyLog.i("SM", "setTokenUpdateTimer:TokenEffectTime(" + mDeviceLoginData.mTokenEffectTime + ")!");
                setTokenUpdateTimer();
            }
            else
            {
                MyLog.i("SM", "TokenEffectTime is forever!");
                cancelTokenUpdateTimer();
            }
            
            Intent intent = new Intent("lte.trunk.action.TOKEN_UPDATE");
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the TOKEN_UPDATE broadcast reach apps in the
            // stopped state. Only receivers holding RECEIVE_TAPP_BROADCAST get it.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("userISDN", mDeviceLoginData.mDefaultUserISDN);
            intent.putExtra("AASTokenType",
                "0");
            mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
            MyLog.i("SM", "sendBroadcast:lte.trunk.action.TOKEN_UPDATE");
        }
        else if("204".equalsIgnoreCase(ret))
        {
            MyLog.e("SM", "need relogin!");
            // 204 first moves AuthSuccState back to DefaultState, so the login started by reLogin
            // is not swallowed by the success state. Other codes change nothing.
            mStateMachine.sendMessage(DeviceLoginStateMachine.EVENT_USER_NOT_LOGIN);
            mLoginProcess.reLogin();
        }
    }
    
    /**
     * @description 设备退出登录
     **/

    @Override
    public  void requestLogout()
    {
        String SMServer = mDeviceLoginData.getSMServer();
        if(TextUtils.isEmpty(SMServer))
        {
            MyLog.e("SM", "requestTokenUpdate SMServer is null!");
            return;
        }
        boolean bNeedLogoutDevAuth = false;
        if(DeviceHelper.isTDTerminal() && NetHelper.isLTENetworkConnected(mContext) && mDeviceLoginData.Result == 0)
        {
            // only logout if TD terminal, LTE connected and device login success
            bNeedLogoutDevAuth = true;
        }
        // Logout is sent only when all three hold: TD terminal, LTE connected, and last result 0.
        // Otherwise it returns with no request.
        if(!bNeedLogoutDevAuth)
        {
            return;
        }
          String url = "https://" + SMServer + "/device/1.0/logout";
          MyLog.i("SM", "requestLogout uri = " + "https://" + SensitiveInfo.toSafeText(SMServer) + "/device/1.0/logout");
          StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Listener<String>()
          {
              @Override
              public void onResponse(String response)
              {
                  // Both outcomes are only logged; neither changes the state machine or the stored
                  // token.
                  MyLog.i("SM", "rsv dev logout respmsg");
              }
              
          }, new ErrorListener()
          {
              @Override
              public void onErrorResponse(VolleyError error)
              {
                  MyLog.i("SM", "dev logout fail");
              }
          })
          {
              // 覆写getParams()方法用以设定POST的参数
              @Override
              protected Map<String, String> getParams()
              {
                  Map<String, String> params = new HashMap<String, String>();

                  String imei = DeviceHelper.getDeviceId(mContext);
                  params.put("IMEI", imei);  
                  // Sends the token held at send time, since Volley calls getParams when the body
                  // is built.
                  params.put("SSOTOKEN", mDeviceLoginData.ssotoken);
                  
                  return params;
              }
              
          // 设置请求头
          @Override
          public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError
          {
              Map<String, String> params = new HashMap<String, String>();   
              if(DeviceHelper.isTDTerminal()) {
                  params.put("User-Agent", "UE/4.0(" + DeviceHelper.MODEL + ")");
              }else{
                  params.put("User-Agent", NetHelper.getUserAgent());                  
              }
              return params;
          }
        };
        VolleyManager.getInstance(mContext).addToRequestQueue(stringRequest);
    }

    @Override
    public void requestSmPushRegister(final String ssotoken, final String pushtoken)
    {
        final String SMServer = mDeviceLoginData.getSMServer();
        if (TextUtils.isEmpty(SMServer))
        {
            MyLog.e("SM", "server is null, return ");
            return;
        }
        
        // Both tokens are required. With either one empty there is no request and no retry
        // scheduling.
        if (TextUtils.isEmpty(ssotoken) || TextUtils.isEmpty(pushtoken))
        {
            MyLog.e("SM", "smRegister pushtoken or ssotoken is null!");
            return;
        }
        
        String url = "https://" + SMServer + "/openapi/1.0/smregister";
        MyLog.i("SM", "smRegister uri = " + "https://" + SensitiveInfo.toSafeText(SMServer) + "/openapi/1.0/smregister");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
            new Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    MyLog.i("SM", "onResponse smRegister enter!");
                    if (TextUtils.isEmpty(response))
                    {
                        MyLog.e("SM", "smRegister msg body is null.");
                        return;
                    }
                    MyLog.i("SM", "rev smRegister rsp");
                    responseSmPushRegister(response);
                }
                
            }, new ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    MyLog.e("SM", "onErrorResponse smRegister: " + LogUtils.toSafeException(error));
                }
            })
        {
            // 覆写getParams()方法用以设定POST的参数
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                
                // Uses the token values captured at call time, not the ones in mDeviceLoginData.
                params.put("SSOTOKEN", ssotoken);
                params.put("PUSHTOKEN", pushtoken);
                
                return params;
            }
            
        // 设置请求头
        @Override
        public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError
        {
            Map<String, String> params = new HashMap<String, String>();
            if(DeviceHelper.isTDTerminal()) {
                params.put("User-Agent", "UE/4.0(" + DeviceHelper.MODEL + ")");
            }else{
                params.put("User-Agent", NetHelper.getUserAgent());
            }
            return params;
        }
        };
        VolleyManager.getInstance(mContext).addToRequestQueue(stringRequest);
    }
    
    @Override
    public void responseSmPushRegister(String response)
    {
        // Success is RetCode 000 exactly. It resets the counter and removes any pending retry with
        // what 16.
        if(!TextUtils.isEmpty(response))
        {
            JSONObject respEntity = NetHelper.getRespEntity(response);
            String ret = null;
            if(respEntity != null)
            {
                ret = NetHelper.getStringFromJson(respEntity, "RetCode");
            }
            if(!TextUtils.isEmpty(ret))
            {
                if("000".equals(ret))
                {
                    MyLog.i("SM", "responseregister success;");
                    mRegisterCount = 0;
                    mHandler.removeMessages(16);
                    return;
                }
                else
                {
                    MyLog.e("SM", "responseregister fail;ret = " + ret);
                }
            }
            else
            {
                MyLog.e("SM", "responseregister retcode is null");
            }
        }
        else
        {
            MyLog.e("SM", "msg body is empty");
        }
        
        // 注册失败，按次数递增延时重试
        mRegisterCount++;
        // Failures lengthen the delay linearly: the 1st waits 10 s, the 2nd 20 s, the 3rd 30 s. A
        // later 000 brings the next delay back to 10 s.
        mHandler.sendEmptyMessageDelayed(16, mRegisterCount * 10000);
    }

    /**
     * This class does nothing on these callbacks. Outcomes go out through reportLoginResult.
     */
    @Override
    public void onLoginSuccess()
    {
    }

    @Override
    public void onLoginFail()
    {
    }

    @Override
    public void onLoginTimeout()
    {
    }
    
    /*
     * @description 设备鉴权部分的状态机
     */
    private class DeviceLoginStateMachine extends StateMachine implements AasAddrManager.IServerAddrObtain
    {
        /**
         * Event codes are Message.what values. EVENT_SUCC_RESPONSE and EVENT_FAIL_RESPONSE carry a
         * result code in arg1, and EVENT_GET_UDC_VERSION carries the server address in obj.
         */
        public static final int EVENT_START_LOGIN = 1;

        public static final int EVENT_GET_AAS_ADDR = 2;

        public static final int EVENT_GET_UDC_VERSION = 3;

        public static final int EVENT_SUCC_RESPONSE = 4;

        public static final int EVENT_FAIL_RESPONSE = 5;

        /**
         * Only AuthSuccState handles this event; it moves to AuthSuccTransientState.
         */
        public static final int EVENT_NET_DISCONNECT = 6;

        public static final int EVENT_PUSH_DISCONNECT = 7;

        /**
         * Only DefaultState has a case for this. It reaches DefaultState from any state and resets
         * to it, dropping a login in progress.
         */
        public static final int EVENT_FORCE_RETRIGGER = 8;

        public static final int EVENT_SETUP_PUSH_BY_DEVICE = 9;

        public static final int EVENT_SETUP_PUSH_FAIL = 10;

        public static final int EVENT_RETRY_DEV_LOGIN = 11;

        public static final int EVENT_USER_NOT_LOGIN = 12;

        /**
         * Sent in arg1 and passed on unchanged to reportLoginResult, so they equal result codes 0
         * and 4.
         */
        public static final int AUTH_SUCC = 0;

        public static final int AUTH_VERSION_NOTSUPPORT = 4;

        private DefaultState mDefaultState = new DefaultState();

        private AuthProcessingState mAuthProcessingState = new AuthProcessingState();

        private GetServerIpState mGetServerIpState = new GetServerIpState();

        private GetUdcVersionState mGetUdcVersionState = new GetUdcVersionState();

        private DeviceAuthState mDeviceAuthState = new DeviceAuthState();

        private AuthSuccState mAuthSuccState = new AuthSuccState();

        private AuthFailState mAuthFailState = new AuthFailState();

        private AuthSuccTransientState mAuthSuccTransientState = new AuthSuccTransientState();

        private AasAddrManager mAasAddrManager = null;

        /**
         * Snapshot taken on entering AuthSuccState and compared later to decide whether to
         * re-authenticate. mNetType stays -1 until an active network is seen.
         */
        private String mLocalIp = null;

        private String mValidUdcIp = null;

        private int mNetType = -1;

        public DeviceLoginStateMachine()
        {
            super("DeviceLoginStateMachine");
            MyLog.i("SM","DeviceLoginStateMachine init");
            mAasAddrManager = new AasAddrManager(this, mContext);

            // DefaultState is the root. AuthProcessingState groups the three in-flight steps.
            // AuthSuccState and AuthFailState sit under the root, and AuthSuccTransientState sits
            // under AuthSuccState. A state that returns false hands the message to its parent.
            addState(mDefaultState);
            addState(mAuthProcessingState, mDefaultState);
            addState(mGetServerIpState, mAuthProcessingState);
            addState(mGetUdcVersionState, mAuthProcessingState);
            addState(mDeviceAuthState, mAuthProcessingState);

            addState(mAuthSuccState, mDefaultState);
            addState(mAuthFailState, mDefaultState);
            addState(mAuthSuccTransientState, mAuthSuccState);

            setInitialState(mDefaultState);
        }

        @Override
        public void onServerAddrObtained(String serverAddr)
        {
            // The address, possibly empty, goes in obj. GetUdcVersionState handles it, since
            // GetServerIpState moves there right after starting the lookup.
            sendMessage(EVENT_GET_UDC_VERSION, serverAddr);
        }

        class DefaultState extends State
        {

            @Override
            public void enter()
            {
                MyLog.i("SM", "enter DefaultState");
            }

            @Override
            public boolean processMessage(Message msg)
            {
                switch(msg.what)
                {
                    case EVENT_START_LOGIN:
                        MyLog.i("SM", "[DefaultState] handle EVENT_START_LOGIN");
                        // With no network, it enters AuthFailState without a report. A later
                        // EVENT_START_LOGIN falls through from there back to this case.
                        if(NetHelper.isNetworkConnected(mContext))
                        {
                            transitionTo(mGetServerIpState);
                            // Queued after the transition, so GetServerIpState is the state that
                            // handles it.
                            sendMessage(EVENT_GET_AAS_ADDR);
                        }
                        else
                        {
                            transitionTo(mAuthFailState);
                        }
                        return true;
                    case EVENT_FORCE_RETRIGGER:
                        MyLog.i("SM", "[DefaultState] handle EVENT_FORCE_RETRIGGER");
                        // Resets to the root state; the next start request begins a new login.
                        transitionTo(mDefaultState);
                        return true;
                    default:
                        return false;
                }
            }
        }

        class AuthProcessingState extends State
        {

            @Override
            public void enter()
            {
                MyLog.i("SM", "enter AuthProcessingState");
            }

            @Override
            public boolean processMessage(Message msg)
            {
                switch(msg.what)
                {
                    case EVENT_START_LOGIN:
                        MyLog.i("SM", "[AuthProcessingState] handle EVENT_START_LOGIN");
                        // A start request during any in-flight step is held by deferMessage rather
                        // than dropped or restarting the current step.
                        deferMessage(msg);
                        return true;
                    default:
                        return false;
                }
            }
        }

        class GetServerIpState extends State
        {
            @Override
            public void enter()
            {
                MyLog.i("SM", "enter GetServerIpState");
            }

            @Override
            public boolean processMessage(Message msg)
            {
                switch(msg.what)
                {
                    case EVENT_GET_AAS_ADDR:
                        MyLog.i("SM", "[GetServerIpState] handle EVENT_GET_AAS_ADDR");
                        // The lookup result comes back through onServerAddrObtained as
                        // EVENT_GET_UDC_VERSION.
                        mAasAddrManager.getServerAddress2();
                        transitionTo(mGetUdcVersionState);
                        return true;
                    default:
                        return false;
                }
            }
        }

        class GetUdcVersionState extends State
        {
            @Override
            public void enter()
            {
                
                MyLog.i("SM", "enter GetUdcVersionState");
            }

            @Override
            public boolean processMessage(Message msg)
            {
                switch(msg.what)
                {
                    case EVENT_GET_UDC_VERSION:
                        MyLog.i("SM", "[GetUdcVersionState] handle EVENT_GET_UDC_VERSION");
                        String smServerAddr = (String)msg.obj;
                        if (TextUtils.isEmpty(smServerAddr)) {
                            MyLog.e("SM", "mSMServer is null!");
                            String smserver = DataStoreUtils.getString("STORE_SM_SERVER_ADDRESS", null);
                            // With no address from the lookup, no stored address, and no LTE
                            // connection, it reports -2 and returns to DefaultState without
                            // retrying. Otherwise it reports 2 and retries through AuthFailState.
                            if (TextUtils.isEmpty(smserver) && !NetHelper.isLTENetworkConnected(mContext)) {
                                MyLog.e("SM", "aas_ip_setting is null,wait user to input");
                                reportLoginResult(-2);
                                transitionTo(mDefaultState);
                            }
                            else {
                                transitionTo(mAuthFailState);
                                reportLoginResult(2);
                                sendMessage(DeviceLoginStateMachine.EVENT_RETRY_DEV_LOGIN);
                            }
                            return true;
                        }
                        else if(smServerAddr.startsWith("127.0.0.1"))
                        {
                            sendMessage(DeviceLoginStateMachine.EVENT_SUCC_RESPONSE,
                                AUTH_VERSION_NOTSUPPORT);
                            MyLog.i("SM", "smserver is loop back address,NOTSUPPORT !");
                            return true;
                        }
                        else {
                            // QoS id 3 covers the server. setSMServer must come before the query,
                            // because the login, refresh and logout requests read getSMServer.
                            NetHelper.buildQoS(mContext, 3, smServerAddr);
                            mDeviceLoginData.setSMServer(smServerAddr);
                            requestQueryUdcVersion(smServerAddr);
                            return true;
                        }
                    case EVENT_SUCC_RESPONSE:
                        MyLog.i("SM", "[GetUdcVersionState] handle EVENT_SUCC_RESPONSE");
                        // Not supported ends in AuthSuccState with result 4 and skips the device
                        // login POST.
                        if(AUTH_VERSION_NOTSUPPORT == msg.arg1)
                        {
                            transitionTo(mAuthSuccState);
                            reportLoginResult(4);
                        }
                        else
                        {
                            // Closes DNS QoS ids 7 and 8, which buildDnsQos opened in
                            // startDeviceLogin on TD terminals.
                            NetHelper.closeQos(mContext, 7);
                            NetHelper.closeQos(mContext, 8);
                            transitionTo(mDeviceAuthState);
                            requestDeviceLogin(mDeviceLoginData.getSMServer());
                        }
                        return true;
                    case EVENT_FAIL_RESPONSE:
                        MyLog.i("SM", "[GetUdcVersionState] handle EVENT_FAIL_RESPONSE: " + msg.arg1);
                        // Every failure here is reported with its arg1 code and then retried
                        // through AuthFailState.
                        transitionTo(mAuthFailState);
                        reportLoginResult(msg.arg1);
                        sendMessage(DeviceLoginStateMachine.EVENT_RETRY_DEV_LOGIN);
                        return true;
                    default:
                        return false;
                }
            }
        }

        class DeviceAuthState extends State
        {

            @Override
            public void enter()
            {
                MyLog.i("SM", "enter DeviceAuthState");
            }

            @Override
            public boolean processMessage(Message msg)
            {
                switch(msg.what)
                {
                    case EVENT_SUCC_RESPONSE:
                        MyLog.i("SM", "[DeviceAuthState] handle EVENT_SUCC_RESPONSE");
                        transitionTo(mAuthSuccState);
                        // arg1 is AUTH_SUCC, so listeners receive 0.
                        reportLoginResult(msg.arg1);
                        return true;
                    case EVENT_FAIL_RESPONSE:
                        MyLog.i("SM", "[DeviceAuthState] handle EVENT_FAIL_RESPONSE: " + msg.arg1);
                        transitionTo(mAuthFailState);
                        reportLoginResult(msg.arg1);
                        // Only code 2 (empty or unparsable reply) is retried. Codes 3 and -1 leave
                        // the machine in AuthFailState until the next start request.
                        if (msg.arg1 == 2) {
                            sendMessage(DeviceLoginStateMachine.EVENT_RETRY_DEV_LOGIN);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        }

        class AuthSuccState extends State
        {

            @Override
            public void enter()
            {
                // Snapshots local IP, SM server and network type for later checks in this state
                // and its transient child.
                mLocalIp = NetHelper.getActiveIp(mContext);
                mValidUdcIp = mDeviceLoginData.getSMServer();
                ConnectivityManager myConn = 
                        (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = myConn.getActiveNetworkInfo();
                if (activeNetInfo != null)
                {
                    mNetType = activeNetInfo.getType();
                }
                MyLog.i("SM", "enter AuthSuccState:netType = " + mNetType);
                mLoginProcess.delRestartTimer();
            }

            /**
             * Re-authentication is needed when mUdcVer is 300, when a non-empty local IP differs
             * from the snapshot, when a known network type differs, or when two TCP probes to the
             * server both fail.
             */
            private boolean isNeedRetriggerInSuccState()
            {
                String currLocalIp = NetHelper.getActiveIp(mContext);
                int currNetType = -1;
                ConnectivityManager connManager =
                        (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo currActiveNetInfo = connManager.getActiveNetworkInfo();
                if (currActiveNetInfo != null) {
                    currNetType = currActiveNetInfo.getType();
                }
                //UDC 3.0 总是重新鉴权
                if(300 == mDeviceLoginData.mUdcVer)
                {
                    return true;
                }

                if (!TextUtils.isEmpty(currLocalIp) && !currLocalIp.equals(mLocalIp))
                {
                    MyLog.i("SM", "local ip changed isNeedRetriggerInSuccState: true");
                    return true;
                }

                if (currNetType != -1 && currNetType != mNetType)
                {
                    MyLog.i("SM", "net type changed isNeedRetriggerInSuccState: true");
                    return true;
                }

                // Trace: i=0 connected breaks out at once. i=0 failing moves on to i=1. i=1
                // failing returns true. Two failed probes in a row trigger re-authentication.
                for (int i = 0; i < 2; i++)
                {
                    if(NetHelper.isServerTcpConnected(mValidUdcIp))
                    {
                        break;
                    }
                    else if(1 == i)
                    {
                        MyLog.i("SM", "udc unavailable isNeedRetriggerInSuccState: true");
                        return true;
                    }
                }
                MyLog.i("SM", "isNeedToRetriggerAuth: false");
                return false;
            }

            @Override
            public boolean processMessage(Message msg)
            {
                switch(msg.what)
                {
                    case EVENT_START_LOGIN:
                        MyLog.i("SM", "[AuthSuccState] handle EVENT_START_LOGIN");
                        if(NetHelper.isNetworkConnected(mContext))
                        {
                            // Every connected start request sets mPushPairMatch to true before any
                            // branch below.
                            mPushProxy.mPushPairMatch = true;
                            int loginMode = SMManager.getDefaultManager().getLoginStatus();
                            if(!mIsPushAvailabel && loginMode != 0)
                            {
                                MyLog.i("SM", "[AuthSuccState] PushUnAvailabel");
                                transitionTo(mDefaultState);
                                sendMessage(EVENT_START_LOGIN);
                            }
                            else if (isNeedRetriggerInSuccState())
                            {
                                // 交给父状态继续处理该消息
                                transitionTo(mDefaultState);
                                // Returning false after moving to DefaultState passes this same
                                // message to DefaultState, which starts a fresh login at once.
                                return false;
                            }
                            else
                            {
                                // With no re-authentication needed, the session is kept and only
                                // the device push connection is re-established when native push is
                                // missing.
                                if(!mPushProxy.isNativePushAvailable()){
                                    sendMessage(EVENT_SETUP_PUSH_BY_DEVICE);
                                }
                            }
                        }
                        return true;
                    case EVENT_NET_DISCONNECT:
                        MyLog.i("SM", "[AuthSuccState] handle EVENT_NET_DISCONNECT");
                        // Network loss keeps the session. The transient child checks on the next
                        // start request whether anything changed.
                        transitionTo(mAuthSuccTransientState);
                        return true;
                    case EVENT_PUSH_DISCONNECT:
                        MyLog.i("SM", "[AuthSuccState] handle EVENT_PUSH_DISCONNECT");
                        // Push disconnect and push setup failure return to DefaultState without
                        // starting a login; the next start request does that.
                        transitionTo(mDefaultState);
                        return true;
                    case EVENT_SETUP_PUSH_FAIL:
                        MyLog.i("SM", "[AuthSuccState] handle EVENT_SETUP_PUSH_FAIL");
                        transitionTo(mDefaultState);
                        return true;
                    case EVENT_SETUP_PUSH_BY_DEVICE:
                        MyLog.i("SM", "[AuthSuccState] handle EVENT_SETUP_PUSH_BY_DEVICE");
                        // Uses the push server from the login reply, the device ID as user name,
                        // the ssotoken as password, and true for isBaseToken.
                        mPushProxy.setupPushConnection(mDeviceLoginData.mPushServer,
                            DeviceHelper.getDeviceId(mContext),
                            mDeviceLoginData.ssotoken, true);
                        return true;
                    case EVENT_USER_NOT_LOGIN:
                        MyLog.i("SM", "[AuthSuccState] handle EVENT_USER_NOT_LOGIN");
                        transitionTo(mDefaultState);
                        return true;
                    default:
                        return false;
                }
            }
        }

        class AuthSuccTransientState extends State
        {
            @Override
            public void enter()
            {
                MyLog.i("SM", "enter AuthSuccTransientState");
            }

            /**
             * Same checks as isNeedRetriggerInSuccState, but with no TCP probe, since the next
             * step queries the server anyway.
             */
            private boolean isNeedRetriggerInTransientState()
            {
                String currLocalIp = NetHelper.getActiveIp(mContext);
                int currNetType = -1;
                ConnectivityManager connManager =
                        (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo currActiveNetInfo = connManager.getActiveNetworkInfo();
                if (currActiveNetInfo != null) {
                    currNetType = currActiveNetInfo.getType();
                }

                if(300 == mDeviceLoginData.mUdcVer)
                {
                    return true;
                }

                if (!TextUtils.isEmpty(currLocalIp) && !currLocalIp.equals(mLocalIp))
                {
                    MyLog.i("SM", "local ip changed isNeedRetriggerInTransientState: true");
                    return true;
                }

                if (currNetType != -1 && currNetType != mNetType)
                {
                    MyLog.i("SM", "net type changed isNeedRetriggerInTransientState: true");
                    return true;
                }
                MyLog.i("SM", "isNeedRetriggerInTransientState: false");
                return false;
            }

            @Override
            public boolean processMessage(Message msg)
            {
                switch(msg.what)
                {
                    case EVENT_START_LOGIN:
                        MyLog.i("SM", "[AuthSuccTransientState] handle EVENT_START_LOGIN");
                        if (NetHelper.isNetworkConnected(mContext))
                        {
                            // A full login restarts when the network or version checks say so,
                            // when no SM server is known, or when the device token is invalid.
                            // Otherwise only the version is queried again.
                            if (isNeedRetriggerInTransientState()
                                || TextUtils.isEmpty(mDeviceLoginData.getSMServer())
                                || mDeviceLoginData.devAasTokenInvalid())
                            {
                                transitionTo(mDefaultState);
                                sendMessage(EVENT_START_LOGIN);
                            }
                            else
                            {
                                // The reply comes back to this state's SUCC and FAIL cases, not to
                                // GetUdcVersionState.
                                requestQueryUdcVersion(mDeviceLoginData.getSMServer());
                            }
                        }
                        return true;
                    case EVENT_SUCC_RESPONSE:
                        MyLog.i("SM", "[AuthSuccTransientState] handle EVENT_SUCC_RESPONSE");
                        // Queued before the transition and handled by AuthSuccState, the only
                        // state with a case for it.
                        if(!mPushProxy.isNativePushAvailable()){
                            sendMessage(EVENT_SETUP_PUSH_BY_DEVICE);
                        }
                        // Broadcasts success 0 again but does not post to mHandler, since
                        // reportLoginResult is not called.
                        mDeviceLoginData.sendDevLoginBroadcast(0);
                        transitionTo(mAuthSuccState);
                        return true;
                    case EVENT_FAIL_RESPONSE:
                        MyLog.i("SM", "[AuthSuccTransientState] handle EVENT_FAIL_RESPONSE");
                        // A failed version check drops the session and starts a full login from
                        // DefaultState.
                        transitionTo(mDefaultState);
                        sendMessage(EVENT_START_LOGIN);
                        return true;
                    default:
                        return false;
                }
            }
        }

        class AuthFailState extends State
        {
            @Override
            public void enter()
            {
                MyLog.i("SM", " enter AuthFailState");
            }

            @Override
            public boolean processMessage(Message msg)
            {
                switch (msg.what)
                {
                    case EVENT_RETRY_DEV_LOGIN:
                        MyLog.i("SM", "[AuthFailState] handle EVENT_RETRY_DEV_LOGIN");
                        // Retry goes through LoginProcess.reLogin. Other messages fall through to
                        // DefaultState, so a new EVENT_START_LOGIN also starts over from here.
                        mLoginProcess.reLogin();
                        return true;
                    default:
                        return false;
                }
            }
        }
    }
}
