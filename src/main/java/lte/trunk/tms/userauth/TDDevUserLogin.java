/*
 * Tracks device conditions that gate login on TD terminals: encryption card type and
 * authorization, MDM lock and unlock, boot completion, root status and a remote-kill system
 * property. The constructor stores itself as a static singleton and registers one receiver for
 * MDM, encryption service and boot broadcasts; onDestroy unregisters it. Receiver callbacks write
 * DataStoreUtils keys, set the authorization flag, and drive UserLogin by posting message 11 to
 * its handler or calling logoutIfExist. Static helpers return fixed defaults until an instance
 * exists, then read stored settings and network-version checks.
 */
package lte.trunk.tms.userauth;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.Map;

import lte.trunk.terminal.devicemanager.DevicePolicyManager;
import lte.trunk.terminal.encryptservice.EncryptServiceManager;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.TdDiagnose;
import lte.trunk.tms.common.security.SecurityHelper;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;
import lte.trunk.tms.userauth.info.UserLoginInfo;
import lte.trunk.tms.userauth.info.XmlBuilder;

/**
 * TD使用的登录流程
 */
public class TDDevUserLogin {

    /**
     * Static, so each construction replaces it; getDiagnose returns whichever was made last.
     */
    private static TdDiagnose mTdDiagnose;

    /** 保存实例 */
    private static TDDevUserLogin mInstance = null;

    private Context mContext;

    /**
     * Login flow this class reports into; the callbacks read isDevLoginDone, getPreUser and
     * mDevLoginResp from it.
     */
    private final UserLogin mUserLogin;

    /**
     * Gets message 11 once the card counts as authorized and device login is already done.
     */
    private final Handler mHandler;

    /**
     * Copied from mUserLogin at construction, so a later reassignment of that field in UserLogin
     * is not seen here.
     */
    private final UserLoginInfo mUserLoginInfo;

    /** 广播接收者 */
    private final TDDevUserLoginReceiver mMdmReceiver;

    /**
     * 开机自起标志
     */
    public static boolean isAutoLoginAfterBootCompleted = false;

    /** 标记远程是否销毁 */
    private boolean mIsRemoteKilled;

    /*
     * 是否已经授权 true:授权完成，否则未授权
     */
    private boolean mIsEncryptAuthorized = false;

    /**
     * Assigning mInstance here is what lets the static helpers stop returning defaults; a second
     * construction replaces the instance.
     */
    public TDDevUserLogin(Context context, UserLogin userLogin, Handler userLoginEvent) {

        this.mContext = context;

        mTdDiagnose = new TdDiagnose();
        mTdDiagnose.initDiagnose(context);

        mInstance = this;

        this.mUserLogin = userLogin;
        this.mHandler = userLoginEvent;
        this.mUserLoginInfo = mUserLogin.mUserLoginInfo;

        mMdmReceiver = new TDDevUserLoginReceiver();
        // 注册MDM广播
        IntentFilter mdmFilter = new IntentFilter("lte.trunk.terminal.mdmclient.action.MDM_DEVICE_LOCK");

        mdmFilter.addAction("lte.trunk.terminal.mdmclient.action.MDM_DEVICE_UNLOCK");
        // The MDM filter carries a sender permission, so lock and unlock are delivered only from
        // senders holding lte.trunk.permission.MDMCLIENT.
        mContext.registerReceiver(mMdmReceiver, mdmFilter, "lte.trunk.permission.MDMCLIENT", null);

        // 注册加密|开机广播
        IntentFilter encryptFilter = new IntentFilter("android.encryptservice.SERVICE_STAT");

        encryptFilter.addAction("android.encryptservice.AUTH_ENCRYPT_CARD");
        encryptFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        // The same receiver is registered with two filters; the single unregisterReceiver in
        // onDestroy drops both registrations.
        mContext.registerReceiver(mMdmReceiver, encryptFilter);
    }

    public void onDestroy() {
        if (getInstance() == null) {
            return;
        }
        mContext.unregisterReceiver(mMdmReceiver);
    }

    public static TDDevUserLogin getInstance() {
        return mInstance;
    }

    public static TdDiagnose getDiagnose() {
        return mTdDiagnose;
    }

    /**
     * 加密卡需等待授权完成后才能登录
     *
     * @return true:非加密卡或已授权 false 加密卡并且没有授权
     */
    public boolean isCryptCardAuthorized() {
        // Returns false only for an encrypting card whose state is not 2 or 4. For example, TD
        // terminal, card type 1, state 3 gives false; card type 0 gives true whatever the state.
        boolean isCryptCardAuthOK = isCryptCardStateNormal(); // 该状态表示加密卡是否授权成功
        // This log queries the encryption service a second time for the card state.
        MyLog.i("SM", "isEncryptAuthorized: " + isEncryptAuthorized() + " ,isCryptCardStateNormal: "
                + isCryptCardStateNormal() + " ,isCardEncrypt: " + isCardEncrypt());

        if (isCardEncrypt() && !isCryptCardAuthOK) // 加密卡且还没授权
        {
            MyLog.i("SM", "card encrypt but not anthorized, wait for authorizing.");
            return false;
        } else {
            return true;
        }

    }

    /**
     * 该接口是判断加密卡是否已经授权成功
     *
     * @return 如果授权成功,返回true,否则返回false
     */
    private boolean isCryptCardStateNormal() {
        /*
         * 非TD型号，直接返回未授权
         */
        if (!DeviceHelper.isTDTerminal()) {
            // Non-TD gives false here, but isCardEncrypt is also false for non-TD, so
            // isCryptCardAuthorized still returns true.
            return false;
        }
        if (EncryptServiceManager.getDefault() == null) {
            return false;
        }

        EncryptServiceManager mEncryptServiceManager = EncryptServiceManager.getDefault();
        int cardState = mEncryptServiceManager.getCardStat();
        // States 2 and 4 both count as authorized; handleServiceStat accepts the same pair.
        if ((cardState == 2) || (cardState == 4)) {
            MyLog.i("SM", "encrypt cardState is OK");

            return true;

        }
        return false;
    }

    /**
     * 是否加密卡
     */
    public boolean isCardEncrypt() {
        if (!DeviceHelper.isTDTerminal()) {
            return false;
        }
        if (EncryptServiceManager.getDefault() != null) {
            int cardType = EncryptServiceManager.getDefault().getEncryptCardType();
            MyLog.i("SM", "isCardEncrypt cardType: " + cardType);
            // Any non-zero card type is treated as encrypting.
            return cardType != 0;
        }
        return false;

    }

    private boolean isEncryptAuthorized() {
        return mIsEncryptAuthorized;
    }

    // 设置加密卡授权标志
    private void setIsEncryptAuthorized(boolean isEncryptAuthorized) {
        mIsEncryptAuthorized = isEncryptAuthorized;
    }

    public boolean isDeviceRooted() {
        ComponentName mAdmin = new ComponentName(mContext.getPackageName(), mContext.getClass().toString());
        boolean rooted = DevicePolicyManager.getInstance().isRooted(mAdmin);
        String mode = SystemProperties.get("ro.product.securitymode", "normal");

        // Root counts only when ro.product.securitymode is "security"; an unset property reads as
        // "normal" and gives false.
        if (rooted && mode.equals("security")) {
            return true;
        }
        return false;
    }

    public boolean isRemoteKilled() {
        String remoteKilled = SystemProperties.get("persist.sys.remotekilled", "0");
        MyLog.i("SM", "isRemoteKilled : " + remoteKilled);
        // Only the exact value "1" means killed; a missing property reads as "0".
        if (remoteKilled.equals("1")) {
            return true;
        }
        return false;
    }

    public static void clearRemoteKilledTag() {
        if (getInstance() == null) {
            return;
        }
        // Resets the persisted tag; nothing happens before an instance exists.
        SystemProperties.set("persist.sys.remotekilled", "0");
        MyLog.i("SM", "clearRemoteKilledTag : 0");
    }

    public static boolean getDefaultSwitch() {
        if (getInstance() == null) {
            return false;
        }
        return DataStoreUtils.getBoolean("STORE_SM_DEFAULT_SWITCH", false);
    }

    public static String getDefaultUserIsdn() {
        if (getInstance() == null) {
            return null;
        }
        // Key spelled as here; clearDefaultUserRecord clears the same key.
        return DataStoreUtils.getString("STORE_DEFALUT_TUN", null);
    }

    public static String getTmoNumber() {
        if (getInstance() == null) {
            return null;
        }
        return DataStoreUtils.getString("STORE_SM_TMO_NUMBER", null);
    }

    public static boolean isChannelMode() {
        if (getInstance() == null) {
            return false;
        }
        return SystemProperties.getBoolean("persist.sys.radiotransceiver", false);
    }

    public static boolean isDefaultUser() {
        if (getInstance() == null) {
            return false;
        }
        // True on any V3.0 network; on V4.0 or newer only when the stored default switch is on.
        // Example: V4.0 with the switch off gives false.
        return NetHelper.isNetworkMatchV30() || (NetHelper.isNetworkMatchOrNewedV40() && getDefaultSwitch());
    }

    public static boolean isAllowLogout() {
        if (getInstance() == null) {
            return true;
        }
        // With no instance, logout is allowed. Otherwise it is refused on V3.0 and V2.1 networks,
        // and on V4.0 or newer when the default switch is on. Example: V4.0 with the switch off
        // allows logout.
        return !NetHelper.isNetworkMatchV30() && !NetHelper.isNetworkMatchV21() && (!NetHelper.isNetworkMatchOrNewedV40()
                || !getDefaultSwitch());
    }

    public static void setKdcAgent2EncryptService(String serverAddr) {
        // Logged before the instance check, so the call appears in the log even when it does
        // nothing.
        MyLog.i("SM", "setKdcAgent2EncryptService serverAddr=" + SensitiveInfo.toSafeText(serverAddr));
        if (getInstance() == null) {
            return;
        }
        EncryptServiceManager encrypt = EncryptServiceManager.getDefault();
        if (encrypt != null) {
            try {
                encrypt.setKdcServerAddress(serverAddr);
                MyLog.i("SM", "setKdcAgent2EncryptService finished");
            } catch (Exception e) {
                // A failure is logged and swallowed; the caller is not told.
                MyLog.e("SM", "setKdcAgent2EncryptService failed", e);
            }
        }
    }

    public static void saveUserNameAndPassword(String userISDN, Map<String, String> passwordMap) {
        if (getInstance() == null) {
            return;
        }
        // Only V3.0 networks save to XmlBuilder, so passwordMap must be non-null there. Its keys
        // are the ones encryptUserPassword output is read with in
        // handleUpgradeUserNameAndPassword.
        if (NetHelper.isNetworkMatchV30()) {
            XmlBuilder.saveUserInfo(userISDN, passwordMap.get("ivresult"),
                (passwordMap.get("encryptresult")), (passwordMap.get("encryptkey")),
                (passwordMap.get("encryptsalt")));
        }
    }

    public static boolean isAutoLoginAfterBootCompleted() {
        if (getInstance() == null) {
            return false;
        }
        // Set by the receiver on BOOT_COMPLETED. The public static field can also be read
        // directly, which skips the instance check.
        return isAutoLoginAfterBootCompleted;
    }

    public static void setAutoLoginAfterBootCompleted(boolean flag) {
        if (getInstance() == null) {
            return;
        }
        isAutoLoginAfterBootCompleted = flag;
    }

    public static void clearDefaultUserRecord(String curUserName) {
        if (getInstance() == null) {
            return;
        }
        String defaultIsdn = getDefaultUserIsdn();
        // curUserName must be non-null because equals is called on it. Each record is checked on
        // its own, so a user that matches both clears both.
        if (curUserName.equals(defaultIsdn)) {
            DataStoreUtils.setString("STORE_DEFALUT_TUN", null);
        }
        String tmoNumber = getTmoNumber();
        if (curUserName.equals(tmoNumber)) {
            DataStoreUtils.setString("STORE_SM_TMO_NUMBER", null);
        }
    }

    /**
     * 保存加密卡状态到DC中
     */
    private void updateEncryptStateinDC(Intent intent) {
        // The extra is only a presence check (-1 means absent); setCardStat reads the real state
        // again from the service.
        int cardState = intent.getIntExtra("cardState", -1);
        if (cardState != -1) {
            setCardStat();
        }

        int encryptStat = intent.getIntExtra("encryptStat", -1);
        MyLog.i("SM", "cardState: " + cardState + " encryptStat: " + encryptStat);
        if (encryptStat != -1) {
            setEncryptIsEnable();
        }

    }

    private void setCardStat() {
        String key = "RUNTIME_KEY_CARD_STAT";
        int CardStat = EncryptServiceManager.getDefault().getCardStat();
        // Stored as a decimal string under a runtime key.
        DataStoreUtils.setString(key, Integer.toString(CardStat));
    }

    private void setEncryptIsEnable() {
        String key = "RUNTIME_KEY_ENCRYPT_IS_ENABLE";
        int encryptIsEnable = EncryptServiceManager.getDefault().encryptIsEnable();
        DataStoreUtils.setString(key, Integer.toString(encryptIsEnable));
    }

    /**
     * 处理加密卡认证结果
     */
    private void handleAuthEncryptCard(Intent intent) {
        // 非加密卡不做处理
        if (!isCardEncrypt()) {
            MyLog.i("SM", "revice AuthEncryptCard, but not cardEncrypt, do nothing.");
            return;
        }

        // Default 0 matches no branch below, so if the service has gone nothing changes.
        int cardState = getCurrentCardState(0);

        MyLog.i("SM", "revice AuthEncryptCard, cardState is " + cardState + "authorized " + isEncryptAuthorized());

        // Only state 2 authorizes here, not 4. The flag is set either way, but message 11 is
        // posted only when device login is done; otherwise the flag waits for the login flow to
        // read it.
        if (cardState == 2) {
            // 标记已经授权
            // 已经收到aas结果。 手动登录成功情况 或者上电自动登录，但出现权限认证过程中终端去aas的鉴权
            if (mUserLogin.isDevLoginDone()) {
                setIsEncryptAuthorized(true);
                mHandler.sendEmptyMessage(11);
            } else {
                setIsEncryptAuthorized(true);
            }
        }
    }

    /**
     * 处理加密卡状态变化
     */
    private void handleServiceStat(Intent intent) {
        // 非加密卡不做处理
        if (!isCardEncrypt()) {
            MyLog.i("SM", "revice service stat, but not cardEncrypt, do nothing.");
            return;
        }

        // Default 1 means a missing service leads to the logout branch below.
        int cardState = getCurrentCardState(1);
        if ((cardState == 2) || (cardState == 4)) {

            MyLog.i("SM", "revice service stat, card state is " + cardState + ", has receive aacresult is "
                + mUserLogin.isDevLoginDone() + ", encrypAuthorized is " + isEncryptAuthorized());

            // 手动登录情况下:aas结果成功 然后授权成功【一般不会】
            // 上电登录情况下,AAS结果一般会在授权之前回来
            if (mUserLogin.isDevLoginDone()) {
                // 标记已经授权
                setIsEncryptAuthorized(true);

                // 当前用户已在线时无需再做其他处理
                if (mUserLoginInfo != null) {
                    UserLogin.PostUser currentpUser = mUserLoginInfo.getCurrentUser();
                    // loginMode 0 counts as already online; the flag stays true but no message is
                    // posted.
                    if (currentpUser != null && currentpUser.loginMode == 0) {
                        MyLog.i("SM", "User is already online");
                        return;
                    }
                }

                String preUserErrorCode = mUserLogin.getPreUser().getErrorCode();

                // isEmpty guards the null case; error "113" on the pre-user is cleared before
                // message 11 is posted.
                if (!TextUtils.isEmpty(preUserErrorCode) && preUserErrorCode.equals("113")) {
                    MyLog.i("SM", "Clear err if card auth");
                    mUserLogin.getPreUser().setErrorCode(null);
                }

                mHandler.sendEmptyMessage(11);

            } else {
                // Without this flag change while device login is pending, the state machine cannot
                // move on later.
                setIsEncryptAuthorized(true); // 如果authorized状态不变 状态机无法处理
                // 上电由于aas结果错误 终端计入等待授权结果
            }

        }
        else if (cardState == 1) {
            MyLog.i("SM", "revice service stat, card state is " + cardState + ", encrypAuthorized is "
                + isEncryptAuthorized());
            // Card state 1 logs out any current user, passing false.
            mUserLogin.logoutIfExist(false); // logout if the current user exist

        }
    }

    /**
     * 从加密服务读取当前加密卡状态
     */
    private static int getCurrentCardState(int defaultValue) {
        EncryptServiceManager manager = EncryptServiceManager.getDefault();
        // Falls back to defaultValue when the encryption service is unavailable.
        return manager != null ? manager.getCardStat() : defaultValue;
    }

    public void setDeviceLocked(boolean isLocked) {
        String key = "RUNTIME_SM_IS_DEVICE_LOCKED";
        // Stored as the strings "true" or "false", not as a boolean.
        DataStoreUtils.setString(key, isLocked ? "true" : "false");
    }

    /**
     * 状态机升级后，升级用户信息
     *
     * @param userName
     * @param password
     */
    public void handleUpgradeUserNameAndPassword(String userName, String password) {
        // Empty input or a user already in the record makes the call a no-op.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return;
        }
        if (mUserLoginInfo.isUserExistedInRecord(userName)) {
            return;
        }
        // 发送平滑升级广播
        Intent intentSmooth = new Intent("lte.trunk.action.SMOOTH_UPGRADE");
        intentSmooth.putExtra("userISDN", userName);
        // The broadcast goes out before encryption, so it is sent even when encryptUserPassword
        // returns null and no row is inserted.
        mContext.sendBroadcast(intentSmooth, "lte.trunk.permission.READ_USER_STATE");
        Map<String, String> passwordMap = SecurityHelper.encryptUserPassword(password);
        if (passwordMap != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("tun", userName);
            // The upgraded user row is marked both auto-login and default.
            contentValues.put("auto_login", 1);
            contentValues.put("is_default", 1);
            contentValues.put("password", passwordMap.get("encryptresult"));
            contentValues.put("iv_result", passwordMap.get("ivresult"));
            contentValues.put("encrypt_key", passwordMap.get("encryptkey"));
            contentValues.put("encrypt_salt", passwordMap.get("encryptsalt"));
            mUserLoginInfo.insertUserInfo(contentValues);
        }
        MyLog.i("SM", "upgrade name is " + SensitiveInfo.toSafeText(userName));
    }

    /** 用于接收广播 */
    private class TDDevUserLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            MyLog.i("SM", "TDDevUserLoginReceiver rsv action:" + action + "(" + intent + ")");
            // A broadcast with no action is logged and ignored.
            if (TextUtils.isEmpty(action)) {
                MyLog.e("SM", "action is null");
                return;
            }
            if (action.equals("android.encryptservice.SERVICE_STAT")) {
                // The DC values are updated before handleServiceStat, so the stored state matches
                // the broadcast before login logic reacts.
                updateEncryptStateinDC(intent);
                // 处理加密状态变化
                handleServiceStat(intent);

            } else if (action.equals("android.encryptservice.AUTH_ENCRYPT_CARD")) {
                // 处理授权结果
                handleAuthEncryptCard(intent);

            } else if (action.equals("lte.trunk.terminal.mdmclient.action.MDM_DEVICE_LOCK")) {
                // The lock is stored first, then any current user is logged out.
                setDeviceLocked(true);
                // logout if the current user exist
                mUserLogin.logoutIfExist(false);
            } else if (action.equals("lte.trunk.terminal.mdmclient.action.MDM_DEVICE_UNLOCK")) {
                // Unlock only marks the device login result and clears the lock; it starts no
                // login.
                mUserLogin.mDevLoginResp.result = AacResponse.DEVICE_UNLOCKED;
                setDeviceLocked(false);
            } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                // Writes the static field directly, bypassing the instance check in
                // setAutoLoginAfterBootCompleted.
                isAutoLoginAfterBootCompleted = true;
            }
        }

    }
}
