/*
 * Holds the result of a login request and fills it from a JSON response object through
 * parseCcmdLogin. Parsing sets every field except mRetCode, which it leaves as it was. toString
 * lists all eleven fields.
 */
package lte.trunk.tms.userauth.ccmd;

import android.text.TextUtils;

import lte.trunk.tms.common.utils.NetHelper;

import org.json.JSONObject;

public class CappUserLoginData {


    /**返回码 */
    public String mRetCode;

    // for ccmd
    /** Ccmd版本号 */
    public String mCcmdVer;

    /** 鉴权令牌 */
    public String mCaasToken;

    /** 鉴权令牌过期时间 */
    public long mTokenEffectTime;

    /** 用户Id*/
    public String mUserId;

    /** 用户名*/
    public String mUserName;

    /** 用户DN*/
    public String mUserDn;

    /** 定位系统信息 */
    public String mGisServer;

    /** 密码锁定参数 */
    public int mRetryLimit;

    /** 密码锁定参数 */
    public int mFreezeTime;

    /** 密码过期标志*/
    public boolean mPasswordForceChange;

    /**
     * Reads each value as a string first. An empty or null value gets a default: effectiveTime and
     * retryLimit become -1, freezeTime becomes 0 and passwordForceChange becomes false. A
     * non-numeric number, such as "abc" for retryLimit, throws NumberFormatException. Fields
     * assigned before that point keep their new values and later ones keep their old ones.
     */
    public void parseCcmdLogin(JSONObject respEntity) {
        mCaasToken = NetHelper.getStringFromJson(respEntity, "ssoToken");
        String eft = NetHelper.getStringFromJson(respEntity, "effectiveTime");
        mTokenEffectTime = TextUtils.isEmpty(eft) ? -1L : Long.parseLong(eft);
        mCcmdVer = NetHelper.getStringFromJson(respEntity, "ccmdVersion");
        mUserId = NetHelper.getStringFromJson(respEntity, "userId");
        mUserName = NetHelper.getStringFromJson(respEntity, "userName");
        // The DN field is filled from the "isdn" key, not from a key named after the field.
        mUserDn = NetHelper.getStringFromJson(respEntity, "isdn");
        mGisServer = NetHelper.getStringFromJson(respEntity, "gisServer");
        String retryLimit = NetHelper.getStringFromJson(respEntity, "retryLimit");
        mRetryLimit = TextUtils.isEmpty(retryLimit) ? -1 : Integer.parseInt(retryLimit);
        String freezeTime = NetHelper.getStringFromJson(respEntity, "freezeTime");
        mFreezeTime = TextUtils.isEmpty(freezeTime) ? 0 : Integer.parseInt(freezeTime);
        String passwordForceChange = NetHelper.getStringFromJson(respEntity, "passwordForceChange");
        // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
        // becomes false.
        mPasswordForceChange = TextUtils.isEmpty(passwordForceChange) ? false : Boolean.parseBoolean(passwordForceChange);
    }

    @Override
    public String toString() {
        return "CappUserLoginData{" +
            "mRetCode='" + mRetCode + '\'' +
            ", mCcmdVer='" + mCcmdVer + '\'' +
            ", mCaasToken='" + mCaasToken + '\'' +
            ", mTokenEffectTime=" + mTokenEffectTime +
            ", mUserId='" + mUserId + '\'' +
            ", mUserName='" + mUserName + '\'' +
            ", mUserDn='" + mUserDn + '\'' +
            ", mGisServer='" + mGisServer + '\'' +
            ", mRetryLimit=" + mRetryLimit +
            ", mFreezeTime=" + mFreezeTime +
            ", mPasswordForceChange=" + mPasswordForceChange +
            '}';
    }
}
