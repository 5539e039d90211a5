/*
 * Holds the result of a device login: it parses the server's JSON response into server addresses,
 * a token, switches and a network version, and keeps the raw response for lookups by key. The
 * results leave through three routes: broadcasts of DEVICE_LOGIN_RESULT, picked by result code,
 * runtime values written to the data store, and Bundles built on request by a numeric info id.
 * parseDeviceLoginData needs mVer set beforehand and fills most of the fields that the broadcasts,
 * saveDevLoginData2DC and getDeviceLoginInfo read. The token age check compares mTokenObtainTime
 * with elapsed realtime.
 */
package lte.trunk.tms.devauth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import lte.trunk.terminal.SME.SMEManager;
import lte.trunk.terminal.radiomode.RadioModeManager;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLoginData {
	public static final String SIP_QOS = "SIPQos";
	public static final String NO_IMEI = "NoIMEI";
	
    /**
     * Static, so its value is shared by every instance; it starts true, and isGisAuth reads it to
     * decide whether a failed result counts.
     */
    public static boolean mIsDnsFail = true;

    //AAS登录结果:用户名或密码错误
    public static final String USERNAME_OR_PASSWORD_ERROR = "101";
    public static final String INTERNAL_ERROR = "001";
    public static final String OK = "000";
    public static final String DEVICE_NOT_LOGIN = "204";

    // device login resultCode define
    public static final int SUCCESS = 0;
    public static final int FAILSOFT_MODE = 1;
    public static final int TIMEOUT = 2;
    public static final int FAIL = 3;
    public static final int NOTSUPPORT = 4;
    public static final int EXCEPTION = -1;
    public static final int AASIP_EMPTY = -2;
    public static final int NO_BROADCAST = 100;
    /**
     * NOT_INIT is the starting value of the public Result field, which getDeviceLoginInfo reports
     * under AasLoginResult until the owner assigns a real outcome.
     */
    public static final int NOT_INIT = -100;

    //设备认证返回结果
    public int Result = NOT_INIT;

    //token失效百分比
    private static final long TOKEN_INVALID_PERCENT = 48000;
    //token获取时间
    public long mTokenObtainTime;
    // 专网或者公网登录Token过期时间
	public int mTokenEffectTime = -1;
    public int mUdcVer = 0;
    public boolean mDefaultSwitch = false;

    public boolean mForbidenUserLogin = false;
    
    public String RetCode = null;
    public String ssotoken = null;

    // push 服务器信息
    public String mPushServer = null;

    // MDM服务器信息
    public String mMDMServer = null;

    // Ota server
    public String mOtaServer = null;
    // DevConfigServer
    public String mCfgServer = null;
    // LogServer
    public String mLogServer = null;

    //公共-告警服务器地址
    public String mAlarmServer = null;

    // NtpServer
    public String mNtpServer = null;
    
    // AppWhiteListServer
    public String mAppWhiteListServer = null;

    // DefaultUserISDN
    public String mDefaultUserISDN = null;
    
    // ClientIP 用于双模终端push
    public String mClientIP = null;
    
    // PNAAServer
    public String mPNAAServer = null;

    //CCMDServer地址
    public String mCcmdServer = null;

    public String mDevAliasName = null;
    
    public String mExterns = null;

    // smAddress
    public String mSMServer = null;
    //设备密码
    public String mPwd = null;

    //专网对讲获取网络版本
    public String mVer = null;

    //cCMD版本号
    public String mCcmdVersion = null;
    
    public String mInitUECfgServer = null;
    
    public String mSipQos = null;
    // 专网业务获取的网络版本号
    private String ver4AP = null;

    private Context mContext = null;

    /**
     * Set only by a parse that gets past the mVer check; the two string-key lookups return null
     * until then.
     */
    private JSONObject mRespJsonObject = null;

    public DeviceLoginData(Context context){
        mContext = context;
    }

    /**
     * CODE_DESCRIPTION: HTTP响应内容归一化
     */
    public void parseDeviceLoginData(JSONObject devLoginRespJson) {

        // The token is read before the version check, so it is updated even when the parse then
        // stops early and leaves every other field as it was.
        ssotoken = NetHelper.getStringFromJson(devLoginRespJson, "SSOTOKEN");

        // mVer is not read from the response; the caller must assign it before parsing.
        if( TextUtils.isEmpty(mVer)){
            MyLog.e("SM","parseDeviceLoginData Udc ver(from server) is null!");
            return;
        }
        // Keeps the characters from index 9 onward, so mVer must be at least nine characters long;
        // ver4AP is what the broadcasts and the NewVersion lookups report.
        ver4AP = mVer.substring(9);

        MyLog.i("SM", "parseDeviceLoginData, ver is " + ver4AP);

        // Token过期时间
        String respObj = NetHelper.getStringFromJson(devLoginRespJson,"TokenEffectTime");
        // A missing or empty value gives -1; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException out of this method.
        mTokenEffectTime = TextUtils.isEmpty(respObj) ? -1 : Integer.parseInt(respObj);

        // push 服务器信息
        mPushServer = NetHelper.getStringFromJson(devLoginRespJson,"PushServer");

        // MDM服务器信息
        mMDMServer = NetHelper.getStringFromJson(devLoginRespJson,"MDMServer");

        // Ota server
        mOtaServer = NetHelper.getStringFromJson(devLoginRespJson,"OtaServer");

        // DevConfigServer
        mCfgServer = NetHelper.getStringFromJson(devLoginRespJson,"CfgServer");

        // LogServer
        mLogServer = NetHelper.getStringFromJson(devLoginRespJson,"LogServer");
        
        //公共-告警服务器地址
        mAlarmServer = NetHelper.getStringFromJson(devLoginRespJson, "AlarmServer");

        // NtpServer
        mNtpServer = NetHelper.getStringFromJson(devLoginRespJson,"NtpServer");
        
        // AppWhiteListServer
        mAppWhiteListServer = NetHelper.getStringFromJson(devLoginRespJson,"AppWhiteListServer");
        
        // DefaultUserISDN
        mDefaultUserISDN = NetHelper.getStringFromJson(devLoginRespJson,"DefaultUserISDN");
        
        // DefaultSwitch 设备上下线开关
        String defaultswitch = NetHelper.getStringFromJson(devLoginRespJson,"DefaultSwitch");
        // Only the text "1", in any letter case, turns the switch on; a missing key or any other
        // text leaves it off.
        mDefaultSwitch = "1".equalsIgnoreCase(defaultswitch) ? true : false;

        // ClientIP 用于双模终端push
        mClientIP = NetHelper.getStringFromJson(devLoginRespJson,"ClientIP");
        
        // PNAAServer
        mPNAAServer = NetHelper.getStringFromJson(devLoginRespJson,"PNAAServer");

        // CCMDServer
        mCcmdServer = NetHelper.getStringFromJson(devLoginRespJson,"CCMDServer");

        mPwd = NetHelper.getStringFromJson(devLoginRespJson,"AssignedPassword");
        
        // devalias
        mDevAliasName = NetHelper.getStringFromJson(devLoginRespJson, "DevAliasName");

        mExterns = NetHelper.getStringFromJson(devLoginRespJson, "EXTERNS");
        //INIT-UE-Cfg server地址
        mInitUECfgServer = NetHelper.getStringFromJson(devLoginRespJson, "InitUECfgServer");
        
        // Exact, case-sensitive match on "true"; "TRUE" or a missing key gives false.
        mForbidenUserLogin = "true".equals(NetHelper.getStringFromJson(devLoginRespJson, "ForbidenUserLogin"));

        // All eleven server addresses are reassigned from NetHelper.verifyServer, after the raw
        // values have been read above.
        mPushServer = NetHelper.verifyServer(mPushServer);
        mMDMServer = NetHelper.verifyServer(mMDMServer);
        mOtaServer = NetHelper.verifyServer(mOtaServer);
        mCfgServer = NetHelper.verifyServer(mCfgServer);
        mLogServer = NetHelper.verifyServer(mLogServer);
        mAlarmServer = NetHelper.verifyServer(mAlarmServer);
        mNtpServer = NetHelper.verifyServer(mNtpServer);
        mAppWhiteListServer = NetHelper.verifyServer(mAppWhiteListServer);
        mPNAAServer = NetHelper.verifyServer(mPNAAServer);
        mCcmdServer = NetHelper.verifyServer(mCcmdServer);
        mInitUECfgServer = NetHelper.verifyServer(mInitUECfgServer);

        MyLog.i("SM", "DeviceLoginData, CcmdServer=" + SensitiveInfo.toSafeText(mCcmdServer) + 
        		",ccmdVer=" + SensitiveInfo.toSafeText(mCcmdVersion));
        MyLog.i("SM", "DeviceLoginData, InitUECfgServer=" + SensitiveInfo.toSafeText(mInitUECfgServer) 
                + ",ForbidenUserLogin=" + mForbidenUserLogin);
        
        // The caller's JSON object itself is cached and then modified: NetworkVersion is added to
        // it, so later key lookups can return ver4AP.
        mRespJsonObject = devLoginRespJson;
        try {
			mRespJsonObject.put("NetworkVersion",ver4AP);
			MyLog.i("SM", "DeviceLoginData: " + SensitiveInfo.toSafeText(mRespJsonObject.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * SUCCESS sends the full data broadcast. NOTSUPPORT sends the short unsupported broadcast and
     * then reaches the AASIP_EMPTY break, so no fail broadcast follows. AASIP_EMPTY sends nothing.
     * Every other code, including TIMEOUT and EXCEPTION, goes to the fail broadcast.
     */
    public void sendDevLoginBroadcast(int result) {
        switch (result) {
        case SUCCESS:
            sendDevLoginSuccResult(result);
            break;
        case NOTSUPPORT:
            sendDevLoginUnSupportResult(result);
        case AASIP_EMPTY:
            break;
        default:
            sendDevLoginFailResult(result);
            break;
        }
    }
    
    /**
     * True only when all of the following hold: the device is a TD terminal, the supported group
     * call type equals 8, the network is connected, the solution type equals 2, and the
     * forbidden/DNS condition below holds.
     */
    private boolean isGisAuth(int result) {
        if(!DeviceHelper.isTDTerminal()){
            MyLog.i("SM","!DeviceInfo.isTDTerminal() ");
        	return false; 
        }
        boolean isNasAvailable = SMEManager.getDefault().getCurrentSupportGrpCallType() == 8;
        boolean isNetAvailable = isNasAvailable && NetHelper.isNetworkConnected(mContext);
        boolean isBtruncMode = RadioModeManager.getInstance().getSolutionType() == 2;
        // A forbidden user login always counts. Otherwise the result counts only when mIsDnsFail
        // is set and the result is not SUCCESS. From the success broadcast, therefore, only
        // mForbidenUserLogin can make it true.
        boolean isForbidenOrFailDns = mForbidenUserLogin ? true : (mIsDnsFail?(result != SUCCESS) : false);
        MyLog.i("SM","isGisAuth isNasAvailable: " + isNasAvailable + " ,isNetAvailable: " + isNetAvailable 
                + " ,isBtruncMode: " + isBtruncMode + " ,mForbidenUserLogin: " + mForbidenUserLogin
                + " ,mIsDnsFail: " + mIsDnsFail + " ,result: " + result);
        return isForbidenOrFailDns && isNetAvailable && isBtruncMode;
    }

    /**
     * Carries every parsed field, plus mSMServer under AASAddr, to receivers holding
     * READ_USER_STATE; the stopped-packages and background flags let receivers in stopped or
     * background apps get it too.
     */
    private void sendDevLoginSuccResult(int result) {

        Intent myIntent = new Intent("lte.trunk.action.DEVICE_LOGIN_RESULT");
        myIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        myIntent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        myIntent.putExtra("AasLoginResult", result);
        myIntent.putExtra("Ver", ver4AP);// 这里用的专网的
        myIntent.putExtra("SSOTOKEN", ssotoken);
        myIntent.putExtra("TokenEffectTime", mTokenEffectTime);

        myIntent.putExtra("PushServer", mPushServer);
        myIntent.putExtra("MDMServer", mMDMServer);
        myIntent.putExtra("OtaServer", mOtaServer);
        myIntent.putExtra("CfgServer", mCfgServer);
        myIntent.putExtra("LogServer", mLogServer);
        myIntent.putExtra("AppWhiteListServer", mAppWhiteListServer);
        myIntent.putExtra("NtpServer", mNtpServer);
        
        // 用户，开关，客户端IP
        myIntent.putExtra("DefaultUserISDN", mDefaultUserISDN);
        myIntent.putExtra("DefaultSwitch", mDefaultSwitch);
        myIntent.putExtra("ClientIP", mClientIP);

        // PNAAServer
        myIntent.putExtra("PNAAServer", mPNAAServer);

        myIntent.putExtra("CCMDServer", mCcmdServer);
        myIntent.putExtra("AASAddr", mSMServer);

        myIntent.putExtra("DevAliasName", mDevAliasName);
        
        myIntent.putExtra("EXTERNS", mExterns);
        
        myIntent.putExtra("ForbidenUserLogin", mForbidenUserLogin);
        
        myIntent.putExtra("InitUECfgServer", mInitUECfgServer);
        
        // Here result is always SUCCESS, so the DNS branch of isGisAuth cannot contribute.
        boolean isGisAuth = isGisAuth(result);
        myIntent.putExtra("gis_auth", isGisAuth);
        
        // ccmdVer is added only when set; nothing in parseDeviceLoginData assigns mCcmdVersion.
        if(mCcmdVersion != null){
        	myIntent.putExtra("ccmdVer", mCcmdVersion);
        	MyLog.i("SM", "DeviceLoginData ccmdVersion: " + mCcmdVersion);
        }
        mContext.sendBroadcast(myIntent, "lte.trunk.permission.READ_USER_STATE");

    }

    /**
     * Sends only the code and ver4AP; ver4AP may still be null if no parse got past the version
     * check.
     */
    private void sendDevLoginUnSupportResult(int result) {

        Intent myIntent = new Intent("lte.trunk.action.DEVICE_LOGIN_RESULT");
        myIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        myIntent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        myIntent.putExtra("AasLoginResult", result);
        myIntent.putExtra("Ver", ver4AP);

        mContext.sendBroadcast(myIntent, "lte.trunk.permission.READ_USER_STATE");

    }

    /**
     * Sends only the code and the gis_auth flag, with no server data.
     */
    private void sendDevLoginFailResult(int result) {

        Intent myIntent = new Intent("lte.trunk.action.DEVICE_LOGIN_RESULT");

        myIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        myIntent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        myIntent.putExtra("AasLoginResult", result);
        
        boolean isGisAuth = isGisAuth(result);
        myIntent.putExtra("gis_auth", isGisAuth);

        mContext.sendBroadcast(myIntent, "lte.trunk.permission.READ_USER_STATE");

    }

    /**
     * Writes the login results into runtime values in a single setRuntimeValues call. The raw mVer
     * is stored here, while the broadcasts carry the shortened ver4AP.
     */
    public void saveDevLoginData2DC() {
        Bundle bundle = new Bundle();

        bundle.putString("RUNTIME_NET_VERSION", mVer);// 这里使用专网登录版本
        bundle.putString("RUNTIME_DEVICE_TOKEN", ssotoken);
        bundle.putString("RUNTIME_DEV_ALIAS_NAME", mDevAliasName);

        bundle.putString("RUNTIME_MDM_SERVER ", mMDMServer);
        bundle.putString("RUNTIME_SW_SERVER_ADDRESS", mOtaServer);
        bundle.putString("RUNTIME_CM_SERVER_ADDRESS", mCfgServer);
        bundle.putString("RUNTIME_LOG_SERVER_ADDRESS", mLogServer);

        bundle.putString("RUNTIME_WHITE_LIST_SERVER", mAppWhiteListServer);
        bundle.putString("RUNTIME_DFT_USER_ISDN", mDefaultUserISDN);

        // The PNA server key is written only when an address is present.
        if (mPNAAServer != null) {
            bundle.putString("RUNTIME_PNA_SERVER", mPNAAServer);
        }

        // The client IP is stored only when a push server exists and is not the literal text
        // "null"; the push address is written either way.
        if (TextUtils.isEmpty(mPushServer) || "null".equalsIgnoreCase(mPushServer)) {
        } else {
            bundle.putString("RUNTIME_CLIENT_IP", mClientIP);
        }
        bundle.putString("RUNTIME_PUSH_SERVER_ADDRESS", mPushServer);
        
        //保存设备密码
        if(mPwd != null){
            // The assigned password goes to the TD login store on TD terminals and to the general
            // data store otherwise; a null password writes nothing.
            if (DeviceHelper.isTDTerminal()) {
                TDDeviceLogin.getInstance().saveDevAssignedPwd(mPwd);
            } else {
                DataStoreUtils.setString("STORESEC_DEV_ASSIGNED_PASSWORD ", mPwd);
            }
        }
        
        DataStoreUtils.setRuntimeValues(bundle);
        // The default switch is stored as a boolean apart from the runtime bundle.
        DataStoreUtils.setBoolean("STORE_SM_DEFAULT_SWITCH", mDefaultSwitch);
    }

    public void getServerInfoFromDC() {
        // Reloads four server addresses from stored values, and a missing entry resets the field
        // to null; it does not touch the other fields.
        mPushServer = DataStoreUtils.getString("STORE_T1001",null);
        mCfgServer = DataStoreUtils.getString("STORE_T1002",null);
        mLogServer = DataStoreUtils.getString("STORE_T1320",null);
        mOtaServer = DataStoreUtils.getString("STORE_T1003",null);
    }

    public Bundle getDeviceLoginInfo(int info_id) {

        // Id -1 returns every field at once. Ids 0 to 23 each return a single field, and any other
        // id returns an empty Bundle. Under -1, Ver is the raw mVer, whereas id 0 returns the
        // shortened ver4AP under Ver.
        Bundle bundle = new Bundle();
        switch (info_id) {
        case -1:
            bundle.putString("Ver", mVer);
            bundle.putString("SSOTOKEN", ssotoken);
            bundle.putInt("TokenEffectTime", mTokenEffectTime);

            bundle.putString("PushServer", mPushServer);
            bundle.putString("MDMServer", mMDMServer);
            bundle.putString("OtaServer", mOtaServer);
            bundle.putString("CfgServer", mCfgServer);
            bundle.putString("LogServer", mLogServer);
            bundle.putString("AlarmServer", mAlarmServer);
            bundle.putString("AppWhiteListServer", mAppWhiteListServer);
            
            bundle.putString("DefaultUserISDN", mDefaultUserISDN);
            bundle.putBoolean("DefaultSwitch", mDefaultSwitch);
            bundle.putString("ClientIP", mClientIP);
            
            bundle.putString("PNAAServer", mPNAAServer);
            bundle.putString("EXTERNS", mExterns);

            bundle.putInt("AasLoginResult", Result);

            bundle.putString("AASAddr", mSMServer);

            bundle.putString("CCMDServer", mCcmdServer);
            
            bundle.putString("DevAliasName", mDevAliasName);
            bundle.putString("NtpServer", mNtpServer);

            //返回专网版本
            bundle.putString("NewVersion", ver4AP);
            
            bundle.putString("InitUECfgServer", mInitUECfgServer);

            bundle.putBoolean("ForbidenUserLogin", mForbidenUserLogin);
            
            bundle.putString("SipQos", mSipQos);
            
            break;

        case 0:
            // With no parsed version, the network version last saved in the data store is returned
            // instead; id 19 does the same under NewVersion.
            if (TextUtils.isEmpty(ver4AP)) {
                String lastVer = DataStoreUtils.getNetVersionFromDC();
                bundle.putString("Ver", lastVer);
            } else
                bundle.putString("Ver", ver4AP);// 这里使用专网登录版本
            break;

        case 1:
            bundle.putString("SSOTOKEN", ssotoken);
            break;

        case 2:
            bundle.putInt("TokenEffectTime", mTokenEffectTime);
            break;

        case 3:
            bundle.putString("PushServer", mPushServer);
            break;

        case 4:
            bundle.putString("MDMServer", mMDMServer);
            break;

        case 5:
            bundle.putString("OtaServer", mOtaServer);
            break;

        case 6:
            bundle.putString("CfgServer", mCfgServer);
            break;

        case 7:
            bundle.putString("LogServer", mLogServer);
            break;
            
        case 8:
            bundle.putString("AlarmServer", mAlarmServer);
            break;

        case 9:
            bundle.putString("AppWhiteListServer", mAppWhiteListServer);
            break;

        case 10:
            bundle.putString("DefaultUserISDN", mDefaultUserISDN);
            break;
            
        case 11:
        	bundle.putBoolean("DefaultSwitch", mDefaultSwitch);
        	break;
        	
        case 12:
        	bundle.putString("ClientIP", mClientIP);
        	break;

        case 13:
            bundle.putString("PNAAServer", mPNAAServer);
            break;

        case 14:
            bundle.putString("EXTERNS", mExterns);
            break;

        case 15:
            bundle.putInt("AasLoginResult", Result);
            break;

        case 16:
            bundle.putString("AASAddr", mSMServer);
            break;

        case 17:
            bundle.putString("DevAliasName", mDevAliasName);
            break;
        case 18:
            bundle.putString("NtpServer", mNtpServer);
            break;
        case 19:
            if (TextUtils.isEmpty(ver4AP)) {
                String lastVer = DataStoreUtils.getNetVersionFromDC();
                bundle.putString("NewVersion", lastVer);
            } else
                bundle.putString("NewVersion", ver4AP); 
            break;
        case 20:
            bundle.putString("CCMDServer", mCcmdServer);
            break;
        case 21:
            bundle.putString("InitUECfgServer", mInitUECfgServer);
            break;
        case 22:
            bundle.putBoolean("ForbidenUserLogin", mForbidenUserLogin);
            break;
	    case 23:
	        bundle.putString("SipQos", mSipQos);
            break;
            
        // Unknown ids fall through to an empty Bundle, not null.
        default:
            break;
        }

        return bundle;
    }

    /**
     * CODE_DESCRIPTION: 获取设备的HTTP返回信息，返回内容示例如{"RetCode":"204","SSOTOKEN": ...}
     * 经过parseDeviceLoginData函数后mRespJsonObject就已缓存了HTTP的json格式响应内容
     * @param strKey 响应内容中的键
     * @return String
     */
    public String getDeviceLoginInfo(final String strKey) {
        // Reads from the cached response, so before a parse, or when the key is absent, it returns
        // null. JSONObject.getString also turns non-string values into text, and a failed
        // conversion leaves null.
        if (TextUtils.isEmpty(strKey)) {
            return null;
        }
        
        if (null != mRespJsonObject && mRespJsonObject.has(strKey)) {
            String value = null;
            try {
                value = mRespJsonObject.getString(strKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return value;
        } else {
            MyLog.i("SM", "getDeviceLoginInfo return null, key not existed: " + strKey);
            return null;
        }
    }

    public void setSMServer(String SMServer) {
        mSMServer = SMServer;
    }

    public String getSMServer() {
        return mSMServer;
    }

    public String getVer4AP() {
        return ver4AP;
    }

    public void setVer4AP(String ver4AP) {
        this.ver4AP = ver4AP;
    }

    public String getDeviceRspValue(String key) {
        // Unlike the string overload, it also rejects the literal key "null" and delegates the
        // read to NetHelper.getStringFromJson.
        if (TextUtils.isEmpty(key) || "null".equals(key)) {
            return null;
        }

        if (null != mRespJsonObject) {
            return NetHelper.getStringFromJson(mRespJsonObject, key);
        }
        return null;
    }
    /**
     * 判断设备token是否已失效
     * @return boolean
     */
    public boolean devAasTokenInvalid() {
        // The token counts as invalid once the elapsed realtime since mTokenObtainTime reaches
        // mTokenEffectTime times 48000 ms. For example, an effect time of 10 gives 480000 ms,
        // which is 480 s.
        boolean flag = false;
        long currTime = SystemClock.elapsedRealtime();

        // The int times long product is computed as long. With the default -1 the threshold is
        // -48000, so any non-negative elapsed time reports the token invalid.
        if ((currTime - mTokenObtainTime) >= (mTokenEffectTime * TOKEN_INVALID_PERCENT)) {
            flag = true;
        }
        MyLog.i("SM", "currTime - mTokenObtainTime is "
                + ((currTime - mTokenObtainTime) / 1000) + " s");

        return flag;
    }

    /**
     * CODE_DESCRIPTION:扩展能力解析，目前需要支持能力有，SIP下沉QOS，IMEI认证开关
     * @param capalitility 服务器返回的字符串
     * @param token 需要解析的能力
     * @return String 返回解析后的字符串
     */
    public String getCapability(String capalitility, String token) {
        // The string is split on semicolons: SIPQos takes the first element, and NoIMEI takes the
        // second when there are at least two. Any other token returns the whole string, and so
        // does NoIMEI with one element. For example, "SIPQos=1;NoIMEI=0" with NoIMEI gives
        // "NoIMEI=0".
        String Capability = null;
        if(TextUtils.isEmpty(capalitility) || TextUtils.isEmpty(token)) {
            return null;
        }

        // This is a plain substring test, so a token appearing anywhere in the text passes, even
        // inside another element.
        if (!capalitility.contains(token)) {
            return null;
        }

        String[] descriptions = capalitility.split(";");
        if (descriptions == null || descriptions.length == 0) {
            return null;
        }

        if(SIP_QOS.equals(token)) {
        	//sip qos放在第一位
            Capability = descriptions[0];
        }else if(NO_IMEI.equals(token) && descriptions.length > 1){
            Capability = descriptions[1];
        }else{
        	Capability = capalitility;
        }
        return Capability;
    }
}
