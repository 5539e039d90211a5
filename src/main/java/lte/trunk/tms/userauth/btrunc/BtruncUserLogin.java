/*
 * Handles login for an account given as a tun string. The constructor and changeDefaultAccount
 * split it into a full user DN and a display name, then parse the DN into national code, country
 * id and local ISDN. They write these into the user table, then log out any different latest user.
 * When the device login result is 5, login broadcasts an encrypted password to start XMPP
 * authentication. GisAuthReceiver then passes the reply's result code to responseUserLogin; other
 * results use the parent's flow. Handler messages 22 and 23 are posted after account setup.
 * notifyBtruncUserReady and notifyBtruncUserChange repost them every 20 ms until SMManager is
 * ready, then broadcast the account.
 */
package lte.trunk.tms.userauth.btrunc;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.common.db.UserDataHelper;
import lte.trunk.tms.common.db.UserInfo;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;
import lte.trunk.tms.userauth.TDDevUserLogin;
import lte.trunk.tms.userauth.witen.WitenUserLogin;

/**
 * Btrunc账号登录
 *
 */
public class BtruncUserLogin extends WitenUserLogin { 
    /**
     * Extra key under which the authentication reply carries its result code.
     */
    private static String GISAUTH_RESULTCODE = "AUTH_RESULTCODE";
    
    /**
     * Full user DN: the part of tun before "/", or the whole tun.
     */
    private String mBtruncUserdn;
    /**
     * Local number parsed from mBtruncUserdn, or mBtruncUserdn itself when parsing fails; user
     * table rows are looked up by this value.
     */
    private String mUserIsdn;
    private String mNationalCode;
    private String mCountryId;
    private GisAuthReceiver mGisAuthReceiver = null;

    public BtruncUserLogin(Context context, String tun) {
        super(context);
        MyLog.i(getTag(), "BtruncUserLogin constructor.");
        
        // The account fields are filled before message 22 is posted; an empty tun changes no field
        // and posts nothing.
        upgradeUserInfoFromBtrunc(tun);
        
        if (!TextUtils.isEmpty(tun)) {
            mHandler.sendEmptyMessageDelayed(22, 20);
        }  
    }

    @Override
    public String getTag() {
        return "BtruncUserLogin";
    }
    
    @Override
    public String getBtruncUserdn() {
        return mBtruncUserdn;       
    }
    
    @Override
    public String getBtruncCountryCode() {
        return mNationalCode;        
    }
    
    @Override
    public String getUserdn() {
        return mUserIsdn;
    }
    
    
    @Override
    public String getUserName() { // custom user name, or the whole account
        return mUserName;
    }
    
    @Override
    public void changeDefaultAccount(String tun) {
        upgradeUserInfoFromBtrunc(tun);
        // Unlike the constructor, a change also posts message 23 three seconds later.
        if (!TextUtils.isEmpty(tun)) {
            mHandler.sendEmptyMessageDelayed(22, 20);
            mHandler.sendEmptyMessageDelayed(23, 3000);
        }
    }
    
    @Override
    public void onDestroy() {
        // The receiver exists only after a result-5 login has started. Clearing the field lets a
        // later userLoginStart register a fresh one.
        if(mGisAuthReceiver != null) {
            mContext.unregisterReceiver(mGisAuthReceiver);
            mGisAuthReceiver = null;
        }
        super.onDestroy();

    }
   
   
    @Override
    public void userLoginStart(int mode) {
        MyLog.i(getTag(),"userLoginStart, mode: " + mode);
        
        // Result 5 selects the XMPP authentication path; every other result goes to the parent's
        // login.
        if(mDevLoginResp.result == 5) {
        UserDataHelper userDataHelper = new UserDataHelper();
        // The row key comes from the current user name via UserDataHelper, and the policy time is
        // looked up together with this account's national code.
        String isdn = userDataHelper.getUserIsdnOrUserName(mUser.getUserName());
        mPolicyTime = DataStoreUtils.getUserPolicyTime(isdn, getBtruncCountryCode());
        // A stored policy time that fails the validity check is replaced by the current local time
        // in yyyy-MM-dd HH:mm:ss form.
        if (!DataStoreUtils.isValidPolicyTime(mPolicyTime)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
            mPolicyTime =  simpleDateFormat.format(new Date());
        }
            
        // Registered once and reused by later logins until onDestroy. Only senders holding the
        // TAPP send permission can deliver to it.
        if (mGisAuthReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("lte.trunk.tapp.ui.sms.SMS_RECEIVE_XMPP_ACTION");
            mGisAuthReceiver = new GisAuthReceiver();
            mContext.registerReceiver(
                mGisAuthReceiver, intentFilter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
        }
            
        Intent intent = new Intent();
        intent.setAction("lte.trunk.tapp.action.START_XMPP_AUTH");
        // If encryption returns null, no request is broadcast and the stored password is not
        // updated, but the receiver stays registered.
        Map<String, String> encryptedPwd = encryptPassword(mUser.getPlainPassword());
        if (encryptedPwd!= null) {
            intent.putExtra("password", encryptedPwd.get("encryptresult"));
            intent.putExtra("iv_result", encryptedPwd.get("ivresult"));
            intent.putExtra("encrypt_key", encryptedPwd.get("encryptkey"));
            intent.putExtra("encrypt_salt", encryptedPwd.get("encryptsalt"));
            // Only receivers holding the TAPP receive permission get the request.
            mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                
            UserInfo userInfo = mUserLoginInfo.getUserInfo(isdn);
            // Only an existing row for this ISDN is updated. The salt and the TDDevUserLogin copy
            // are written only on TD terminals.
            if (userInfo != null) {
                ContentValues value = new ContentValues();
                value.put("password", encryptedPwd.get("encryptresult"));
                value.put("iv_result", encryptedPwd.get("ivresult"));
                value.put("encrypt_key", encryptedPwd.get("encryptkey"));
                if (DeviceHelper.isTDTerminal()) {
                    value.put("encrypt_salt", encryptedPwd.get("encryptsalt"));
                    TDDevUserLogin.saveUserNameAndPassword(isdn, encryptedPwd);
                }
                mUserLoginInfo.updateUserInfo(isdn, value);
            }
        }
                
        MyLog.i(getTag(), "Btrunc userLoginStart isGisAuth");    
        } else {
            super.userLoginStart(mode);
        }
    }
    
    @Override
    public void onlineLoginDone() {
        super.onlineLoginDone();
        // Runs after the parent's handling, so this call is the last write of the logout flag
        // here.
        mUserLoginInfo.setAllowLogout(false);
    }
    
    @Override
    public void notifyUserLogin(String userdn, int mode, boolean isnew) {
        // On the result-5 path the broadcast always reports login mode 4; the mode argument is
        // only logged. Auto-login after boot is also switched off.
        if(mDevLoginResp.result == 5) {
          Intent intent = new Intent();
          intent.setAction("lte.trunk.action.GIS_LOGIN");
          intent.addFlags(16777216);
          intent.putExtra("userISDN", userdn);
          intent.putExtra("loginMode", 4);
          intent.putExtra("isNewUser", isnew);
          mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");
          TDDevUserLogin.setAutoLoginAfterBootCompleted(false);
          MyLog.i(getTag(), "notifyGisLogin to ui (loginmode: " + mode + ")");
        } else {
          super.notifyUserLogin(userdn, mode, isnew);
        }
    }
    
    @Override
    public void updateUserInterface(boolean isnew, int mode) {
        // Forcing mode 4 keeps the UI update in line with the mode sent in the GIS login
        // broadcast.
        if(mDevLoginResp.result == 5) {
            mode = 4;
            
        }
        super.updateUserInterface(isnew, mode);
    }
     
    private void upgradeUserInfoFromBtrunc(String tun) {
        if (TextUtils.isEmpty(tun))
            return;
        // Exactly two parts mean DN/name: "12345/ops" gives DN "12345" and name "ops". Any other
        // count uses the whole string for both. That includes "a/b/c", and "12345/", which split
        // turns into one part by dropping the trailing empty string.
        String[] tmp = tun.split("/");
        if(tmp != null && tmp.length == 2) {
            mBtruncUserdn = tmp[0]; // fullUserdn, current btrunc new/old user dn
            mUserName = tmp[1]; // custom name for user
        } else {
            mBtruncUserdn = tun;
            mUserName = tun;
        }
        
        // The result is read as national code, country id and local number. On null, both codes
        // are cleared and the DN serves as the local number.
        String[] result = NetHelper.parseFullTeleNumber(mBtruncUserdn, mContext);
        if (result != null) {
            mNationalCode = result[0];
            mCountryId = result[1];
            mUserIsdn = result[2];
        } else { // parse failed
            mNationalCode = null;
            mCountryId = null;
            mUserIsdn = mBtruncUserdn;
        }
        // The table is written before the old-account check, which compares against the mUserIsdn
        // set above.
        smoothBtruncAccount2WitenISDN(mUserIsdn, mNationalCode, mCountryId);
       
        handleLogoutOldAccount();
    }
    
    private void handleLogoutOldAccount() {      
        String latestUser = DataStoreUtils.getString("STORE_SM_LATEST_LOGIN_USER", null);
        MyLog.i(getTag(),
            "change latestUser from " + SensitiveInfo.toSafeText(latestUser) + " to " + SensitiveInfo.toSafeText(mUserIsdn));
       
        // Nothing happens if no latest user is stored, or if it equals either the full DN or the
        // local number. Otherwise its auto-login is cleared, and the current user name is switched
        // to the new ISDN before logoutIfExist runs. The new ISDN is then recorded as the latest
        // user.
        if (!TextUtils.isEmpty(latestUser) && !latestUser.equals(mBtruncUserdn)
                && !latestUser.equals(mUserIsdn)) {
            mUserLoginInfo.updateAutoLoginInDb(latestUser, false);
            MyLog.i(getTag(), "logoutIfExist old latestUser: " + SensitiveInfo.toSafeText(latestUser));
            mUser.setUserName(mUserIsdn);
            logoutIfExist(false);                      
             
            // set setLatestLoginUser is current
            setLatestLoginUser(mUserIsdn);
        } 
    }
    
    private void smoothBtruncAccount2WitenISDN(String userIsdn, String nationName, String countryId) {
        MyLog.i(getTag(), "smoothBtruncAccount2WitenISDN: " + SensitiveInfo.toSafeText(userIsdn)
            + " " + SensitiveInfo.toSafeText(nationName) + " " + SensitiveInfo.toSafeText(countryId));
        // Rows are found by local ISDN. If the found row holds a different full DN, the values are
        // inserted as a new row rather than updating it.
        UserInfo userInfo = mUserLoginInfo.getUserInfo(userIsdn);
        ContentValues val = new ContentValues();
        val.put("username", mUserName);
        val.put("btrunc_userdn", mBtruncUserdn);
        val.put("cc_code", nationName);
        val.put("country_id", countryId);

        //TD终端设为默认账号并自动登录
        if (DeviceHelper.isTDTerminal()) {
            val.put("is_default", 1);
            val.put("auto_login", 1);
        }
        if (userInfo == null) {
            MyLog.i(getTag(),
                "smoothBtruncAccount2WitenISDN insert new btrunc user: " + SensitiveInfo.toSafeText(mBtruncUserdn));
            // The tun column is set only on insert; an update leaves it as stored.
            val.put("tun", userIsdn);
            mUserLoginInfo.insertUserInfo(val);
        } else if (!mBtruncUserdn.equals(userInfo.btruncUserdn)) {
                MyLog.i(getTag(),
                    "smoothBtruncAccount2WitenISDN insert another btrunc user: " + SensitiveInfo.toSafeText(mBtruncUserdn));
                val.put("tun", userIsdn);
                mUserLoginInfo.insertUserInfo(val);            
        } else {
            MyLog.i(getTag(), "smoothBtruncAccount2WitenISDN upgrade old user: " +  SensitiveInfo.toSafeText(userIsdn));
            mUserLoginInfo.updateUserInfo(userIsdn, val);
        }    
    }

    @Override
    public void notifyBtruncUserReady() {
        // While SMManager is not ready, the method reposts message 22 every 20 ms and returns,
        // with no retry limit.
        if (!SMManager.getDefaultManager().isReady()) {
            mHandler.sendEmptyMessageDelayed(22, 20);
            return;
        }
        if (TextUtils.isEmpty(mBtruncUserdn)) {
            return;
        }
           
        // The stored default is the local ISDN, while the broadcast carries the full DN and
        // display name.
        DataStoreUtils.setString("STORE_DEFALUT_TUN", mUserIsdn);
        Intent intent = new Intent();
        intent.setAction("lte.trunk.action.BTRUNC_ACCOUNT_READY");
        MyLog.i(getTag(), "notifyBtruncUserState BTRUNC_ACCOUNT_READY");
        intent.putExtra("btrunc_account", mBtruncUserdn);
        intent.putExtra("btrunc_username", mUserName);
        mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");
    }

    @Override
    public void notifyBtruncUserChange() {
        // Same wait as notifyBtruncUserReady but with message 23; nothing is stored before the
        // change broadcast.
        if (!SMManager.getDefaultManager().isReady()) {
            mHandler.sendEmptyMessageDelayed(23, 20);
            return;
        }
        if (TextUtils.isEmpty(mBtruncUserdn)) {
            return;
        }
        
        Intent intent = new Intent();
        intent.setAction("lte.trunk.action.BTRUNC_ACCOUNT_CHANGE");
        MyLog.i(getTag(), "notifyBtruncUserState BTRUNC_ACCOUNT_CHANGE");
        intent.putExtra("btrunc_account", mBtruncUserdn);
        intent.putExtra("btrunc_username", mUserName);
        mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");
    }
    
    private class GisAuthReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            MyLog.i(getTag(), "gisAuth rcv action:" + action + "(" + intent + ")");
            // Case-insensitive match on the action registered in userLoginStart.
            if ("lte.trunk.tapp.ui.sms.SMS_RECEIVE_XMPP_ACTION".equalsIgnoreCase(action)) {
                String resultCode = intent.getStringExtra(GISAUTH_RESULTCODE);
                // The flag is set before the result code is passed on; the code is null if the
                // reply lacks the extra.
                mIsGisAuthResp = true;
                responseUserLogin(resultCode);
            }
        }
    }
    
    @Override
    public void checkCryptCardByProfile() {
        
    }

} // BtruncUserLogin class
