/*
 * Sends broadcasts, guarded by the READ_USER_STATE permission, that tell the login, password
 * change, GDPR and TF card screens to update. launchLoginUI also uses up one-shot state held in
 * UserLogin: the kick-out type is reset to -1 and the GIS flag to false after copying, so each
 * value reaches only one broadcast.
 */
package lte.trunk.tms.userauth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.utils.DataStoreUtils;

/**
 * 负责UI更新的部分
 */
public class UiUpdate {

    /**
     * Added only to the GDPR broadcast, in place of FLAG_ACTIVITY_NEW_TASK.
     */
    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;

    private Context mContext;

    private UserLogin mUserLogin;

    public UiUpdate(Context context, UserLogin userLogin) {
        this.mContext = context;
        this.mUserLogin = userLogin;

    }

    /**
     * 发送广播启动登录界面
     *
     */
    public void launchLoginUI(int loginmode, String errCode, boolean isRspEmpty) {
        String netVersion = mUserLogin.getNetworkVersion();
        Intent intent = new Intent();
        // No broadcast is sent while the network version is empty.
        if (TextUtils.isEmpty(netVersion)) {
            MyLog.i("SM", "launchLoginUI net version unknow, do nothing.");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("lte.trunk.action.LOGIN_ACTIVITY_UPDATE");
        intent.putExtra("error_code", errCode);
        // "105" maps to OVERTIME and any other non-empty code to DEVICE_AUTH_FAIL. An empty or
        // null code adds neither fail_reason nor AasLoginResult. Example: "113" gives fail_reason
        // "113" and AasLoginResult 3.
        if ("105".equals(errCode)) {
            intent.putExtra("fail_reason", "105");
            intent.putExtra("AasLoginResult", AacResponse.OVERTIME);
        } else if (!TextUtils.isEmpty(errCode)) {
            intent.putExtra("fail_reason", errCode);
            intent.putExtra("AasLoginResult", AacResponse.DEVICE_AUTH_FAIL);
        }
        // Extra data from mUserLoginData goes out only for codes "101" and "103".
        if ("101".equals(errCode) || "103".equals(errCode)) {
            intent.putExtra("externs", mUserLogin.mUserLoginData.mExterns);
        }
        intent.putExtra("login_mode", loginmode);
        intent.putExtra("KickOutType", mUserLogin.mKickOutType);
        // Consumed after copying, so the log line below always prints -1.
        mUserLogin.mKickOutType = -1;
        // The user name is added only when the response was not empty.
        if (!isRspEmpty) {
            intent.putExtra("user_name", mUserLogin.mUser.getUserName());
        }
        // gis_auth is added only when true, then cleared so the next broadcast omits it.
        if (mUserLogin.mIsGisAuthResp) {
            intent.putExtra("gis_auth", mUserLogin.mIsGisAuthResp);
            mUserLogin.mIsGisAuthResp = false;
        }
        intent.putExtra("network_version", mUserLogin.getNetworkVersion());
        mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");
        MyLog.i("SM", "launchLoginUI intent: " + errCode + ", loginmode:" + loginmode + ", KickOutType:"
                + mUserLogin.mKickOutType);
    }

    public void launchPasswordModifyUI(String errCode, String externs) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("lte.trunk.action.PWD_MOD_ACTIVITY_UPDATE");
        // Takes the version from DataStoreUtils, unlike launchLoginUI, which asks UserLogin.
        intent.putExtra("network_version", DataStoreUtils.getNetVersionFromDC());
        intent.putExtra("error_code", errCode);
        // externs is passed on only for code "103".
        if ("103".equals(errCode)) {
            intent.putExtra("externs", externs);
        }
        mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");
        MyLog.i("SM", "send broadcast:lte.trunk.action.PWD_MOD_ACTIVITY_UPDATE: " + errCode);
    }

    /**
     * 发送广播启动GDPR信息更新界面
     *
     */
    public void launchGDPRUpdateUI(boolean isInEffect) {
        Intent intent = new Intent();
        intent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
        intent.setAction("lte.trunk.action.GDPR_UPDATE");
        intent.putExtra("isInEffect", isInEffect);
        mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");
        MyLog.i("SM", "send broadcast:lte.trunk.action.GDPR_UPDATE");
    }

    /**
     * 通知界面TF卡未就绪
     */

    public void launchNoTFCardUI() {
        Intent intent = new Intent("lte.trunk.action.TF_NOT_READY");
        mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");

    }

    /**
     * 通知停止加密卡检测定时器
     */

    public void stopTFCardCheckTimer() {
        Intent intent = new Intent("lte.trunk.action.STOP_CRYPT_CHECK_TIMER");
        mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");
    }

}
