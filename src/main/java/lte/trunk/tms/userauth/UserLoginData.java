/*
 * Holds the parameters a server returns for a user login, first as fields and then as a Bundle.
 * parseUserLoginData fills the fields from the JSON response. It applies fallbacks (NewVersion to
 * Ver, UserDN to ISDN, map server for the attachment server). It passes every server field except
 * SIPEncryptionServer through NetHelper.verifyServer. getUserLoginInfo only reads those fields, so
 * it must run after parsing, and on V30 networks it also overwrites the push, SD and SIP addresses
 * with stored values. toString builds a log line with sensitive fields masked by SensitiveInfo.
 */
package lte.trunk.tms.userauth;

import android.os.Bundle;
import android.text.TextUtils;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;

import org.json.JSONObject;

/**
 * 用户登录相应参数
 *
 */
public class UserLoginData {
    //基本信息
    public static final String SUCCESS = "000"; // AA接口返回结果
    /**
     * Codes are three-character strings, so leading zeros are part of the value: "001" and "1" are
     * different.
     */
    public static final String INTERNAL_ERROR = "001";
    public static final String NAME_OR_PASSWORD_RERROR = "101";
    public static final String AUTHENTICATION_FAIL = "103";
    public static final String LOGIN_DENY = "102";
    public static final String ADDRESS_REDIRECT = "301";
    public static final String ILLEGAL_USERNAME = "201";
    public static final String ILLEGAL_PASSWORD = "203";
    public static final String FORCE_MODIFY_PASSWORD = "104";
    public static final String USER_LOGIN_ON_OTHER_DEVICE = "105";
    public static final String USER_NOT_LOGIN = "204";
    public static final String OLP_PASSWORD_ERROR = "205";
    public static final String USER_LOCKED = "207";
    public static final String TOKEN_REFRESH_FAIL = "208";
    
    /**
     * parseUserLoginData never sets this field, so it keeps whatever a caller assigns.
     */
    public String RetCode = null;
    public String ssotoken = null;

    /**
     * Token lifetime read from TokenEffectTime; -1 means the response gave no value.
     */
    public int mTokenEffectTime = -1;
    public String mPushServer = null;
    public String mUserServer = null;
    public String mUSERID = null;
    public String mISDN = null;
    public String mUserGroupServer = null;
    public String mCameraListServer = null;
    public String mAddressBookServer = null;
    public String mSDServer = null;
    public String mSIPServer = null;
    public String mMapServer = null;
    public String mMrsServer = null;
    public String mKdcAgentServer = null;
    public String mClientIP = null;
    public String mVer = null;
    public String mExterns = null;
    public String mPasswordPolicy = null;
    public String mSDSAttachementServer = null;

    public String mSipPassword = null;
    public String mPsi = null;
    public String mPrePsi = null;
    public String mSipCoreServer = null;
    public String mSIPEncryptionServer = null;
    /**
     * Both switches are true only when the response field is exactly "1"; "true", an empty value
     * or a missing field leaves them false.
     */
    private boolean mSIPEncryptionSwitch = false;
    private boolean mSRTPEncryptionSwitch = false;

    private UserLogin mUserLogin;

    public UserLoginData() {

    }

    public UserLoginData(UserLogin userLogin) {
        mUserLogin = userLogin;
    }

    /**
     * 解析json数据
     * @param respEntity
     *            服务器返回的JSON对象
     */
    public void parseUserLoginData(JSONObject respEntity) {

        // 优先取NewVersion字段作为版本号，为空时取Ver
        String ver = NetHelper.getStringFromJson(respEntity, "NewVersion");
        // An empty NewVersion, not only a null one, falls back to Ver.
        if (TextUtils.isEmpty(ver)) {
            MyLog.i("SM", "parseUserLoginData Udc new ver(from server) is null!");
            ver = NetHelper.getStringFromJson(respEntity, "Ver");
        }
        // If the fallback also yields null, mVer keeps its earlier value. Otherwise the prefix is
        // added once: "2.0" becomes "AAServer/2.0", while "AAServer/2.0" is kept as is.
        if (ver != null) {
            if (!ver.startsWith("AAServer/")) {
                mVer = "AAServer/" + ver;
            } else {
                mVer = ver;
            }
        }
        MyLog.i("SM", "parseUserLoginData: version is " + mVer);
        
        ssotoken = NetHelper.getStringFromJson(respEntity, "SSOTOKEN");

        String sTokenEffectTime = NetHelper.getStringFromJson(respEntity, "TokenEffectTime");
        // TokenEffectTime must hold decimal digits: "3600" gives 3600, and an empty or missing
        // value gives -1. Other text makes Integer.parseInt throw NumberFormatException out of
        // this method, so no later field is parsed.
        mTokenEffectTime = TextUtils.isEmpty(sTokenEffectTime) ? -1 : Integer
                           .parseInt(sTokenEffectTime);

        mPushServer = NetHelper.getStringFromJson(respEntity, "PushServer");
        mUSERID = NetHelper.getStringFromJson(respEntity, "USERID");
        mISDN = NetHelper.getStringFromJson(respEntity, "UserDN");
        // UserDN is preferred; ISDN is read only when UserDN is empty.
        if (TextUtils.isEmpty(mISDN)) {
            mISDN = NetHelper.getStringFromJson(respEntity, "ISDN");
        }
        mUserServer = NetHelper.getStringFromJson(respEntity, "UserServer");
        mUserGroupServer = NetHelper.getStringFromJson(respEntity, "UserGroupServer");
        mCameraListServer = NetHelper.getStringFromJson(respEntity, "CameraListServer");
        mAddressBookServer = NetHelper.getStringFromJson(respEntity, "AddressBookServer");
        mSDServer = NetHelper.getStringFromJson(respEntity, "SDServer");
        mSIPServer = NetHelper.getStringFromJson(respEntity, "SIPServer");
        mClientIP = NetHelper.getStringFromJson(respEntity, "ClientIP");
        mMapServer = NetHelper.getStringFromJson(respEntity, "MapServer");
        mMrsServer = NetHelper.getStringFromJson(respEntity, "MrsServer");
        mKdcAgentServer = NetHelper.getStringFromJson(respEntity, "KdcAgentServer");
        mExterns = NetHelper.getStringFromJson(respEntity, "EXTERNS");
        mPasswordPolicy = NetHelper.getStringFromJson(respEntity, "PasswordPolicy");
        mSDSAttachementServer = NetHelper.getStringFromJson(respEntity, "SDSAttachementServer");
        // The literal text "null" counts as missing here. The fallback copies the raw map server
        // address before verification, and both fields are then passed through verifyServer
        // separately below.
        if (TextUtils.isEmpty(mSDSAttachementServer)
            || "null".equalsIgnoreCase(mSDSAttachementServer)) {
            MyLog.i("SM", "SDSAttachementServer is null");
            mSDSAttachementServer = mMapServer;
        }
        

        mSipPassword = NetHelper.getStringFromJson(respEntity, "SIPPassword");
        mSipCoreServer = NetHelper.getStringFromJson(respEntity, "SIPCoreServer");
        mSipCoreServer = NetHelper.verifyServer(mSipCoreServer);
        mPsi = NetHelper.getStringFromJson(respEntity, "OrigPartPSI");
        mPrePsi = NetHelper.getStringFromJson(respEntity, "PreEstablishedSessionPSI");
        // Unlike the other server addresses, SIPEncryptionServer is kept exactly as read and never
        // goes through verifyServer.
        mSIPEncryptionServer = NetHelper.getStringFromJson(respEntity, "SIPEncryptionServer");
        
        String tmp = NetHelper.getStringFromJson(respEntity, "SIPEncryptionSwitch");
        if (!TextUtils.isEmpty(tmp)) {
            mSIPEncryptionSwitch = "1".equals(tmp) ? true : false;
        } else {
            mSIPEncryptionSwitch = false;
        }
        tmp = NetHelper.getStringFromJson(respEntity, "SRTPEncryptionSwitch");
        if (!TextUtils.isEmpty(tmp)) {
            mSRTPEncryptionSwitch = "1".equals(tmp) ? true : false;
        } else {
            mSRTPEncryptionSwitch = false;
        }
        
        //处理地址
        mPushServer = NetHelper.verifyServer(mPushServer);
        // Verification runs after all reads, so the map-server fallback is already in place when
        // mSDSAttachementServer is verified.
        mUserServer = NetHelper.verifyServer(mUserServer);
        mUserGroupServer = NetHelper.verifyServer(mUserGroupServer);
        mCameraListServer = NetHelper.verifyServer(mCameraListServer);
        mAddressBookServer = NetHelper.verifyServer(mAddressBookServer);
        mSDServer = NetHelper.verifyServer(mSDServer);
        mSIPServer = NetHelper.verifyServer(mSIPServer);
        mMapServer = NetHelper.verifyServer(mMapServer);
        mMrsServer = NetHelper.verifyServer(mMrsServer);
        mKdcAgentServer = NetHelper.verifyServer(mKdcAgentServer);
        mSDSAttachementServer = NetHelper.verifyServer(mSDSAttachementServer);

        // The full response is logged only after masking by SensitiveInfo.toSafeText.
        MyLog.i("SM", "UserLoginData: " + SensitiveInfo.toSafeText(respEntity.toString()));
    }

    /**
     * 将登录参数打包为Bundle
     * 
     * @return 登录参数
     */
    public Bundle getUserLoginInfo() {
        // Bundle keys depend on the network version. The first four addresses always use
        // snake_case keys. Push, SD and SIP use snake_case keys on V30 and JSON field names on V40
        // or newer. If neither check matches, those three and SSOTOKEN are left out.
        Bundle bundle = new Bundle();
        bundle.putString("user_server_address", mUserServer);
        bundle.putString("user_group_server_address", mUserGroupServer);
        bundle.putString("camera_list_server_address", mCameraListServer);
        bundle.putString("address_book_server_address", mAddressBookServer);
        //V30
        if(NetHelper.isNetworkMatchV30()){
            // On V30 the parsed push, SD and SIP addresses are replaced by values from
            // DataStoreUtils (null when absent). The fields themselves are overwritten, so a later
            // toString shows the stored values.
            mPushServer = DataStoreUtils.getString("STORE_T1001", null);
            mSDServer =  DataStoreUtils.getString("STORE_T1005", null);
            mSIPServer =  DataStoreUtils.getString("STORE_T1004", null);
            bundle.putString("push_server_address", mPushServer);
            bundle.putString("sd_server_address", mSDServer);
            bundle.putString("sip_server_address", mSIPServer);
        }else if(NetHelper.isNetworkMatchOrNewedV40()){
          //V40，兼容新版本
            bundle.putString("SSOTOKEN", ssotoken);
            // Only the V40-or-newer branch puts the SSO token into the bundle.
            bundle.putString("PushServer", mPushServer);
            bundle.putString("SDServer", mSDServer);
            bundle.putString("SIPServer", mSIPServer);
        }
      
        bundle.putString("MapServer", mMapServer);
        
        bundle.putString("MrsServer", mMrsServer);
        bundle.putString("KdcAgentServer", mKdcAgentServer);
        
        bundle.putString("EXTERNS", mExterns);

        bundle.putString("OrigPartPSI", mPsi);
        bundle.putString("PreEstablishedSessionPSI", mPrePsi);
        bundle.putString("SIPCoreServer", mSipCoreServer);
        bundle.putString("SIPEncryptionServer", mSIPEncryptionServer);
        // The two switches go in as booleans; every other entry is a string and may be null.
        bundle.putBoolean("SIPEncryptionSwitch", mSIPEncryptionSwitch);
        bundle.putBoolean("SRTPEncryptionSwitch", mSRTPEncryptionSwitch);

        return bundle;
    }

    @Override
    public String toString() {
        // Addresses, IDs, the SIP password and the SSO token are masked with toSafeText. The token
        // lifetime, version and password policy are written unmasked.
        return "LoginUserData{" 
            + mTokenEffectTime
            + "," + SensitiveInfo.toSafeText(mPushServer)
			+ "," + SensitiveInfo.toSafeText(mUserServer)
            + "," + SensitiveInfo.toSafeText(mUSERID)
            + "," + SensitiveInfo.toSafeText(mISDN)
            + "," + SensitiveInfo.toSafeText(mUserGroupServer)
            + "," + SensitiveInfo.toSafeText(mCameraListServer)
			+ "," + SensitiveInfo.toSafeText(mAddressBookServer)
            + "," + SensitiveInfo.toSafeText(mSDServer)
            + "," + SensitiveInfo.toSafeText(mSIPServer)
            + "," + SensitiveInfo.toSafeText(mMapServer)
            + "," + SensitiveInfo.toSafeText(mMrsServer)        
            + "," + SensitiveInfo.toSafeText(mKdcAgentServer)
            + "," + SensitiveInfo.toSafeText(mClientIP)
            + "," + SensitiveInfo.toSafeText(mSipCoreServer)
            + "," + SensitiveInfo.toSafeText(mSipPassword)
            + "," + SensitiveInfo.toSafeText(ssotoken)
            + "," + mVer
			+ "," + mPasswordPolicy
			+ ",    "
			+ SensitiveInfo.toSafeText(mSDSAttachementServer)
			+ "}";
    }
}
